/*
 * Binds the tutorial demo page layout: a RelativeLayout root with two FrameLayout containers and
 * two TextViews. inflate delegates to bind, which resolves the four children by id in order. bind
 * either builds the binding or throws, naming the first view it could not find. The binding keeps
 * only these references and the root.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class TutorialPageDemoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout tutDemoCont;

  @NonNull
  public final TextView tutMsgLarge;

  @NonNull
  public final TextView tutMsgSmall;

  @NonNull
  public final FrameLayout tutPicCont;

  private TutorialPageDemoBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout tutDemoCont, @NonNull TextView tutMsgLarge,
      @NonNull TextView tutMsgSmall, @NonNull FrameLayout tutPicCont) {
    this.rootView = rootView;
    this.tutDemoCont = tutDemoCont;
    this.tutMsgLarge = tutMsgLarge;
    this.tutMsgSmall = tutMsgSmall;
    this.tutPicCont = tutPicCont;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TutorialPageDemoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TutorialPageDemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent gives the root its layout parameters. Attachment happens below
    // and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.tutorial_page_demo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TutorialPageDemoBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the failure path can read the id last tried.
    int id;
    missingId: {
      // Lookup order decides the error. If both tut_msg_small and tut_pic_cont are absent, the
      // chain breaks at tut_msg_small, never checks tut_pic_cont, and reports only that first
      // name.
      id = R.id.tut_demo_cont;
      FrameLayout tutDemoCont = ViewBindings.findChildViewById(rootView, id);
      if (tutDemoCont == null) {
        break missingId;
      }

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

      // A root that is not a RelativeLayout makes this cast throw ClassCastException.
      return new TutorialPageDemoBinding((RelativeLayout) rootView, tutDemoCont, tutMsgLarge,
          tutMsgSmall, tutPicCont);
    }
    // The numeric id becomes its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
