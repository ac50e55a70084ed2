/*
 * Binds the new_bone_btn layout, a FrameLayout root wrapping one button exposed as singleBtn.
 * inflate builds the tree and calls bind, which looks up that button and returns the holder.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class NewBoneBtnBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button singleBtn;

  private NewBoneBtnBinding(@NonNull FrameLayout rootView, @NonNull Button singleBtn) {
    this.rootView = rootView;
    this.singleBtn = singleBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewBoneBtnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewBoneBtnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.new_bone_btn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewBoneBtnBinding bind(@NonNull View rootView) {
    // With a single lookup there is no labelled block, and the id is named directly in the
    // message. A layout without single_btn fails with a NullPointerException before the
    // FrameLayout cast; a found button under a root of another type throws ClassCastException at
    // that cast instead.
    Button singleBtn = ViewBindings.findChildViewById(rootView, R.id.single_btn);
    if (singleBtn == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.single_btn)));
    }

    return new NewBoneBtnBinding((FrameLayout) rootView, singleBtn);
  }
}
