/*
 * Binds the horizontal tutorial page layout: a FrameLayout root with two TextViews and a
 * FrameLayout container. inflate only creates the tree, optionally attaches it, and delegates to
 * bind. bind resolves the three children by id in order and throws, naming the first missing view.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class TutorialPageHorizBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tutMsgLarge;

  @NonNull
  public final TextView tutMsgSmall;

  @NonNull
  public final FrameLayout tutPicCont;

  /**
   * Private, so instances come only from bind with views it has already found.
   */
  private TutorialPageHorizBinding(@NonNull FrameLayout rootView, @NonNull TextView tutMsgLarge,
      @NonNull TextView tutMsgSmall, @NonNull FrameLayout tutPicCont) {
    this.rootView = rootView;
    this.tutMsgLarge = tutMsgLarge;
    this.tutMsgSmall = tutMsgSmall;
    this.tutPicCont = tutPicCont;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TutorialPageHorizBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TutorialPageHorizBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters. Attachment follows below and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.tutorial_page_horiz, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TutorialPageHorizBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its value after a break identifies the missing view.
    int id;
    missingId: {
      // If tut_msg_large is absent the method breaks at once, so the message names tut_msg_large
      // even when the other two are missing too.
      id = R.id.tut_msg_large;
      TextView tutMsgLarge = ViewBindings.findChildViewById(rootView, id);
      if (tutMsgLarge == null) {
        break missingId;
      }

      id = R.id.tut_msg_small;
      TextView tutMsgSmall = ViewBindings.findChildViewById(rootView, id);
      if (tutMsgSmall == null) {
        break missingId;
      }

      id = R.id.tut_pic_cont;
      FrameLayout tutPicCont = ViewBindings.findChildViewById(rootView, id);
      if (tutPicCont == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws ClassCastException.
      return new TutorialPageHorizBinding((FrameLayout) rootView, tutMsgLarge, tutMsgSmall,
          tutPicCont);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
