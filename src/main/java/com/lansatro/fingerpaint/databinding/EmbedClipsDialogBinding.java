/*
 * Binds the clips dialog layout, an apply button, a hint text and a frame used as a container, all
 * under a LinearLayout root. Both inflate overloads end in bind, which finds the three children by
 * id and returns the holder, or throws naming the first one missing.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class EmbedClipsDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button clipsApply;

  @NonNull
  public final TextView clipsHint;

  @NonNull
  public final FrameLayout rvContainer;

  private EmbedClipsDialogBinding(@NonNull LinearLayout rootView, @NonNull Button clipsApply,
      @NonNull TextView clipsHint, @NonNull FrameLayout rvContainer) {
    this.rootView = rootView;
    this.clipsApply = clipsApply;
    this.clipsHint = clipsHint;
    this.rvContainer = rvContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmbedClipsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmbedClipsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned binding wraps the inflated root itself;
    // parent, when given, only supplies layout params until the explicit addView below.
    View root = inflater.inflate(R.layout.embed_clips_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmbedClipsDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break out of this block skips the return and leaves the failed id in id, for example
    // rv_container when the first two views are present but the frame is not.
    missingId: {
      id = R.id.clips_apply;
      Button clipsApply = ViewBindings.findChildViewById(rootView, id);
      if (clipsApply == null) {
        break missingId;
      }

      id = R.id.clips_hint;
      TextView clipsHint = ViewBindings.findChildViewById(rootView, id);
      if (clipsHint == null) {
        break missingId;
      }

      id = R.id.rv_container;
      FrameLayout rvContainer = ViewBindings.findChildViewById(rootView, id);
      if (rvContainer == null) {
        break missingId;
      }

      // Casting to LinearLayout only now means the root's type is checked after all three lookups.
      return new EmbedClipsDialogBinding((LinearLayout) rootView, clipsApply, clipsHint,
          rvContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
