package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

import ru.prinoto.stickman.features.editor.widgets.StickmanView;
import ru.prinoto.stickman.widgets.VerticalSeekBar;

/**
 * Binds the ConstraintLayout from R.layout.audio, which holds three ImageButtons for apply, play
 * and stop, a select button, a VerticalSeekBar, a FrameLayout, a StickmanView preview and a
 * TextView label. inflate produces the tree and passes it to bind. bind finds each child by ID,
 * with one exception: audioRoot is the root itself rather than a looked-up child.
 */
public final class AudioBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton audioApply;

  @NonNull
  public final ConstraintLayout audioDashboard;

  /**
   * Refers to the same object that getRoot returns, exposed a second time under the layout root's
   * own ID.
   */
  @NonNull
  public final ConstraintLayout audioRoot;

  @NonNull
  public final ImageButton audioSelectBtn;

  @NonNull
  public final VerticalSeekBar audioseek;

  @NonNull
  public final ImageButton playaudio;

  @NonNull
  public final FrameLayout recLay;

  /**
   * StickmanView and VerticalSeekBar come from the ru.prinoto.stickman packages, so the layout
   * must declare those exact classes at these IDs, or the typed lookups cannot return them.
   */
  @NonNull
  public final StickmanView scenePreview;

  @NonNull
  public final TextView soundPrepareLab;

  @NonNull
  public final ImageButton stopaudio;

  private AudioBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton audioApply,
      @NonNull ConstraintLayout audioDashboard, @NonNull ConstraintLayout audioRoot,
      @NonNull ImageButton audioSelectBtn, @NonNull VerticalSeekBar audioseek,
      @NonNull ImageButton playaudio, @NonNull FrameLayout recLay,
      @NonNull StickmanView scenePreview, @NonNull TextView soundPrepareLab,
      @NonNull ImageButton stopaudio) {
    this.rootView = rootView;
    this.audioApply = audioApply;
    this.audioDashboard = audioDashboard;
    this.audioRoot = audioRoot;
    this.audioSelectBtn = audioSelectBtn;
    this.audioseek = audioseek;
    this.playaudio = playaudio;
    this.recLay = recLay;
    this.scenePreview = scenePreview;
    this.soundPrepareLab = soundPrepareLab;
    this.stopaudio = stopaudio;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params for the root, and the optional addView on the next
    // line does the attaching. A true attachToParent with a null parent therefore fails with
    // NullPointerException.
    View root = inflater.inflate(R.layout.audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    // The lookups follow ID order, and id is reassigned before each one, so the error always names
    // the first ID whose view is absent.
    missingId: {
      id = R.id.audio_apply;
      ImageButton audioApply = ViewBindings.findChildViewById(rootView, id);
      if (audioApply == null) {
        break missingId;
      }

      id = R.id.audio_dashboard;
      ConstraintLayout audioDashboard = ViewBindings.findChildViewById(rootView, id);
      if (audioDashboard == null) {
        break missingId;
      }

      // The root is not looked up among its children but taken directly. The cast runs after only
      // two lookups, so a root that is not a ConstraintLayout throws ClassCastException before the
      // remaining IDs are checked.
      ConstraintLayout audioRoot = (ConstraintLayout) rootView;

      id = R.id.audio_select_btn;
      ImageButton audioSelectBtn = ViewBindings.findChildViewById(rootView, id);
      if (audioSelectBtn == null) {
        break missingId;
      }

      id = R.id.audioseek;
      VerticalSeekBar audioseek = ViewBindings.findChildViewById(rootView, id);
      if (audioseek == null) {
        break missingId;
      }

      id = R.id.playaudio;
      ImageButton playaudio = ViewBindings.findChildViewById(rootView, id);
      if (playaudio == null) {
        break missingId;
      }

      id = R.id.rec_lay;
      FrameLayout recLay = ViewBindings.findChildViewById(rootView, id);
      if (recLay == null) {
        break missingId;
      }

      id = R.id.scene_preview;
      StickmanView scenePreview = ViewBindings.findChildViewById(rootView, id);
      if (scenePreview == null) {
        break missingId;
      }

      id = R.id.sound_prepare_lab;
      TextView soundPrepareLab = ViewBindings.findChildViewById(rootView, id);
      if (soundPrepareLab == null) {
        break missingId;
      }

      id = R.id.stopaudio;
      ImageButton stopaudio = ViewBindings.findChildViewById(rootView, id);
      if (stopaudio == null) {
        break missingId;
      }

      // rootView is cast again here and passed as both the private root and audioRoot, so the two
      // fields hold the same object.
      return new AudioBinding((ConstraintLayout) rootView, audioApply, audioDashboard, audioRoot,
          audioSelectBtn, audioseek, playaudio, recLay, scenePreview, soundPrepareLab, stopaudio);
    }
    // getResourceName yields the package:type/entry form of id. For example, a missing stopaudio
    // is reported under its full id/stopaudio name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
