/*
 * Binds the info_generating_started layout, a ConstraintLayout root with a required ImageView and
 * TextView, to a holder. inflate produces the tree from R.layout.info_generating_started and
 * passes it to bind. bind finds info_generating_started_img, then info_generating_started_text,
 * and only then builds the instance, so both fields are set on any instance that exists.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class InfoGeneratingStartedBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout, and getRoot returns it with that type, so callers can reach
   * ConstraintLayout methods without casting.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView infoGeneratingStartedImg;

  @NonNull
  public final TextView infoGeneratingStartedText;

  private InfoGeneratingStartedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView infoGeneratingStartedImg, @NonNull TextView infoGeneratingStartedText) {
    this.rootView = rootView;
    this.infoGeneratingStartedImg = infoGeneratingStartedImg;
    this.infoGeneratingStartedText = infoGeneratingStartedText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoGeneratingStartedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoGeneratingStartedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. addView below does it only when asked, and parent must be
    // non-null at that point.
    View root = inflater.inflate(R.layout.info_generating_started, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoGeneratingStartedBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.info_generating_started_img;
      ImageView infoGeneratingStartedImg = ViewBindings.findChildViewById(rootView, id);
      if (infoGeneratingStartedImg == null) {
        break missingId;
      }

      id = R.id.info_generating_started_text;
      TextView infoGeneratingStartedText = ViewBindings.findChildViewById(rootView, id);
      if (infoGeneratingStartedText == null) {
        break missingId;
      }

      // The root cast happens last, after both children are found, so a wrong root type surfaces
      // as a ClassCastException rather than as a missing-id message.
      return new InfoGeneratingStartedBinding((ConstraintLayout) rootView,
          infoGeneratingStartedImg, infoGeneratingStartedText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
