/*
 * Inflates or wraps the rewarded_offer layout, whose root is a ConstraintLayout, and keeps typed
 * references to a Guideline, a Button, an ImageView and a TextView found under it. Both inflate
 * overloads build the view tree and pass it to bind. bind looks the four views up by id in a fixed
 * order. On the first one not found, it throws NullPointerException naming that id's resource.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class RewardedOfferBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bind requires the Guideline to be present, just as it requires the other three views.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Button rewardAdBtn;

  @NonNull
  public final ImageView rewardAdImg;

  @NonNull
  public final TextView rewardAdText;

  private RewardedOfferBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline,
      @NonNull Button rewardAdBtn, @NonNull ImageView rewardAdImg, @NonNull TextView rewardAdText) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.rewardAdBtn = rewardAdBtn;
    this.rewardAdImg = rewardAdImg;
    this.rewardAdText = rewardAdText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RewardedOfferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RewardedOfferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false, so parent only lends layout params. Attaching happens
    // next and requires a non-null parent.
    View root = inflater.inflate(R.layout.rewarded_offer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RewardedOfferBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error message if it is missing.
    int id;
    // Lookups run guideline, rewardAd_btn, rewardAd_img, rewardAd_text. For example, if the button
    // and image exist but rewardAd_text does not, the message names rewardAd_text.
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.rewardAd_btn;
      Button rewardAdBtn = ViewBindings.findChildViewById(rootView, id);
      if (rewardAdBtn == null) {
        break missingId;
      }

      id = R.id.rewardAd_img;
      ImageView rewardAdImg = ViewBindings.findChildViewById(rootView, id);
      if (rewardAdImg == null) {
        break missingId;
      }

      id = R.id.rewardAd_text;
      TextView rewardAdText = ViewBindings.findChildViewById(rootView, id);
      if (rewardAdText == null) {
        break missingId;
      }

      // All four views were found. The root cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new RewardedOfferBinding((ConstraintLayout) rootView, guideline, rewardAdBtn,
          rewardAdImg, rewardAdText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
