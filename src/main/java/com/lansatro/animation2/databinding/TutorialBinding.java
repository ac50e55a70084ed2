/*
 * Binds the tutorial layout, a RelativeLayout holding a ViewPager, a CirclePageIndicator and a
 * Button. Both inflate overloads end in bind, which finds the three children by id in a fixed
 * order. If one is missing it throws with the resource name of the first absent view; otherwise it
 * returns a binding whose fields point to those views.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;
import com.lansatro.animation2.R;

public final class TutorialBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CirclePageIndicator landingTabIndicator;

  @NonNull
  public final ViewPager pager2;

  @NonNull
  public final Button tutSkip;

  private TutorialBinding(@NonNull RelativeLayout rootView,
      @NonNull CirclePageIndicator landingTabIndicator, @NonNull ViewPager pager2,
      @NonNull Button tutSkip) {
    this.rootView = rootView;
    this.landingTabIndicator = landingTabIndicator;
    this.pager2 = pager2;
    this.tutSkip = tutSkip;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout parameters during inflation. Attachment is done below and
    // needs a non-null parent when requested.
    View root = inflater.inflate(R.layout.tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TutorialBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its last value survives a break and names the missing
    // view.
    int id;
    missingId: {
      id = R.id.landing_tab_indicator;
      CirclePageIndicator landingTabIndicator = ViewBindings.findChildViewById(rootView, id);
      if (landingTabIndicator == null) {
        break missingId;
      }

      // Reached only if landing_tab_indicator was found. A missing pager2 skips the tut_skip
      // check, and the message names pager2.
      id = R.id.pager2;
      ViewPager pager2 = ViewBindings.findChildViewById(rootView, id);
      if (pager2 == null) {
        break missingId;
      }

      id = R.id.tut_skip;
      Button tutSkip = ViewBindings.findChildViewById(rootView, id);
      if (tutSkip == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws ClassCastException.
      return new TutorialBinding((RelativeLayout) rootView, landingTabIndicator, pager2, tutSkip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
