/*
 * Binds the frag_lay_frame_ops layout, whose root is a ContextPanelLayout, and exposes six Buttons
 * and one caption TextView as final fields. Callers either inflate the layout, optionally adding
 * it to a parent, or hand an existing root to bind. bind resolves the seven children in
 * declaration order and constructs the binding only after all are found, so a caller never
 * receives a partly filled binding. The first absent ID ends the search and is reported by its
 * resource name.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

import ru.prinoto.stickman.widgets.ContextPanelLayout;

public final class FragLayFrameOpsBinding implements ViewBinding {
  @NonNull
  private final ContextPanelLayout rootView;

  @NonNull
  public final Button frameOpsAdd;

  @NonNull
  public final Button frameOpsCopy;

  @NonNull
  public final Button frameOpsDel;

  @NonNull
  public final Button frameOpsEnforceChunks;

  @NonNull
  public final Button frameOpsPaste;

  @NonNull
  public final Button frameOpsPasteScene;

  @NonNull
  public final TextView unitPropsCaption;

  private FragLayFrameOpsBinding(@NonNull ContextPanelLayout rootView,
      @NonNull Button frameOpsAdd, @NonNull Button frameOpsCopy, @NonNull Button frameOpsDel,
      @NonNull Button frameOpsEnforceChunks, @NonNull Button frameOpsPaste,
      @NonNull Button frameOpsPasteScene, @NonNull TextView unitPropsCaption) {
    this.rootView = rootView;
    this.frameOpsAdd = frameOpsAdd;
    this.frameOpsCopy = frameOpsCopy;
    this.frameOpsDel = frameOpsDel;
    this.frameOpsEnforceChunks = frameOpsEnforceChunks;
    this.frameOpsPaste = frameOpsPaste;
    this.frameOpsPasteScene = frameOpsPasteScene;
    this.unitPropsCaption = unitPropsCaption;
  }

  @Override
  @NonNull
  public ContextPanelLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragLayFrameOpsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragLayFrameOpsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent without attaching, so it gets that parent's layout
    // parameters. addView then attaches it when asked, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.frag_lay_frame_ops, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragLayFrameOpsBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Every lookup sets id before searching, so a break carries the ID of the view that was not
    // found to the error below. If frame_ops_paste is missing, four buttons resolve first and the
    // message ends with id/frame_ops_paste.
    missingId: {
      id = R.id.frame_ops_add;
      Button frameOpsAdd = ViewBindings.findChildViewById(rootView, id);
      if (frameOpsAdd == null) {
        break missingId;
      }

      id = R.id.frame_ops_copy;
      Button frameOpsCopy = ViewBindings.findChildViewById(rootView, id);
      if (frameOpsCopy == null) {
        break missingId;
      }

      id = R.id.frame_ops_del;
      Button frameOpsDel = ViewBindings.findChildViewById(rootView, id);
      if (frameOpsDel == null) {
        break missingId;
      }

      id = R.id.frame_ops_enforce_chunks;
      Button frameOpsEnforceChunks = ViewBindings.findChildViewById(rootView, id);
      if (frameOpsEnforceChunks == null) {
        break missingId;
      }

      id = R.id.frame_ops_paste;
      Button frameOpsPaste = ViewBindings.findChildViewById(rootView, id);
      if (frameOpsPaste == null) {
        break missingId;
      }

      id = R.id.frame_ops_paste_scene;
      Button frameOpsPasteScene = ViewBindings.findChildViewById(rootView, id);
      if (frameOpsPasteScene == null) {
        break missingId;
      }

      // The caption is a TextView, not a Button. The generic lookup is cast at this assignment, so
      // a view of an unrelated type under this ID would fail with ClassCastException.
      id = R.id.unit_props_caption;
      TextView unitPropsCaption = ViewBindings.findChildViewById(rootView, id);
      if (unitPropsCaption == null) {
        break missingId;
      }

      return new FragLayFrameOpsBinding((ContextPanelLayout) rootView, frameOpsAdd, frameOpsCopy,
          frameOpsDel, frameOpsEnforceChunks, frameOpsPaste, frameOpsPasteScene, unitPropsCaption);
    }
    // This is reached only through a break; getResourceName turns the numeric ID into a readable
    // name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
