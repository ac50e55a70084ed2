/*
 * Binds the sound maker layout: a LinearLayout root with five image buttons, a vertical seek bar,
 * a nested LinearLayout, a StickmanView and a TextView. The inflate methods only create the view
 * tree and optionally attach it, then hand off to bind. bind resolves all nine children by id
 * before building the object. A binding exists only when every one of those views was found.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

import ru.prinoto.stickman.features.editor.widgets.StickmanView;
import ru.prinoto.stickman.widgets.VerticalSeekBar;

public final class SoundMaker2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton audioApply;

  @NonNull
  public final ImageButton audioSelectBtn;

  @NonNull
  public final VerticalSeekBar audioseek;

  @NonNull
  public final ImageButton playaudio;

  @NonNull
  public final LinearLayout recLay;

  @NonNull
  public final ImageButton recaudio;

  @NonNull
  public final StickmanView scenePreview;

  @NonNull
  public final TextView soundPrepareLab;

  @NonNull
  public final ImageButton stopaudio;

  /**
   * Private, so the only way to get an instance is bind, which passes views already checked for
   * null.
   */
  private SoundMaker2Binding(@NonNull LinearLayout rootView, @NonNull ImageButton audioApply,
      @NonNull ImageButton audioSelectBtn, @NonNull VerticalSeekBar audioseek,
      @NonNull ImageButton playaudio, @NonNull LinearLayout recLay, @NonNull ImageButton recaudio,
      @NonNull StickmanView scenePreview, @NonNull TextView soundPrepareLab,
      @NonNull ImageButton stopaudio) {
    this.rootView = rootView;
    this.audioApply = audioApply;
    this.audioSelectBtn = audioSelectBtn;
    this.audioseek = audioseek;
    this.playaudio = playaudio;
    this.recLay = recLay;
    this.recaudio = recaudio;
    this.scenePreview = scenePreview;
    this.soundPrepareLab = soundPrepareLab;
    this.stopaudio = stopaudio;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundMaker2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundMaker2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. The explicit addView below handles
    // attachment and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.sound_maker2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundMaker2Binding bind(@NonNull View rootView) {
    // Kept outside the labeled block so the failure path after a break can still read the id that
    // was last tried.
    int id;
    missingId: {
      // The nine lookups run in this order, and the first null breaks out. If rec_lay is missing,
      // for instance, recaudio, scene_preview, sound_prepare_lab and stopaudio are never looked
      // up, and the exception names rec_lay.
      id = R.id.audio_apply;
      ImageButton audioApply = ViewBindings.findChildViewById(rootView, id);
      if (audioApply == null) {
        break missingId;
      }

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
      LinearLayout recLay = ViewBindings.findChildViewById(rootView, id);
      if (recLay == null) {
        break missingId;
      }

      id = R.id.recaudio;
      ImageButton recaudio = ViewBindings.findChildViewById(rootView, id);
      if (recaudio == null) {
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

      // The root must be a LinearLayout or this cast throws ClassCastException, even when every
      // child was found.
      return new SoundMaker2Binding((LinearLayout) rootView, audioApply, audioSelectBtn, audioseek,
          playaudio, recLay, recaudio, scenePreview, soundPrepareLab, stopaudio);
    }
    // getResourceName maps the id to its full resource name, so the exception text identifies the
    // view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
