/*
 * Binds the hex_landing_tabs layout to typed references. inflate builds the tree from
 * R.layout.hex_landing_tabs and hands it to bind, which finds seven required children by id and
 * stores them with the RelativeLayout root. The constructor is private and is called only from
 * bind after every lookup succeeds, so each public field is non-null on any instance a caller
 * gets.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class HexLandingTabsBinding implements ViewBinding {
  /**
   * Cast from the view passed to bind, so that view must itself be a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView dark;

  @NonNull
  public final Button landingBackgrounds;

  @NonNull
  public final TextView landingCaptionText;

  @NonNull
  public final Button landingItemsCreator;

  @NonNull
  public final ImageView landingNewCartoon;

  @NonNull
  public final TextView landingTapToStart;

  @NonNull
  public final Button landingUnlock;

  private HexLandingTabsBinding(@NonNull RelativeLayout rootView, @NonNull ImageView dark,
      @NonNull Button landingBackgrounds, @NonNull TextView landingCaptionText,
      @NonNull Button landingItemsCreator, @NonNull ImageView landingNewCartoon,
      @NonNull TextView landingTapToStart, @NonNull Button landingUnlock) {
    this.rootView = rootView;
    this.dark = dark;
    this.landingBackgrounds = landingBackgrounds;
    this.landingCaptionText = landingCaptionText;
    this.landingItemsCreator = landingItemsCreator;
    this.landingNewCartoon = landingNewCartoon;
    this.landingTapToStart = landingTapToStart;
    this.landingUnlock = landingUnlock;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HexLandingTabsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HexLandingTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is not asked to attach, so it returns the inflated layout rather than parent.
    // Attachment is done by addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.hex_landing_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HexLandingTabsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is set before each lookup, so a break leaves it naming the view that failed. Example:
    // with landing_caption_text and landing_unlock both absent, only landing_caption_text is
    // reported, because the break fires at the first miss.
    missingId: {
      id = R.id.dark;
      ImageView dark = ViewBindings.findChildViewById(rootView, id);
      if (dark == null) {
        break missingId;
      }

      id = R.id.landing_backgrounds;
      Button landingBackgrounds = ViewBindings.findChildViewById(rootView, id);
      if (landingBackgrounds == null) {
        break missingId;
      }

      id = R.id.landing_caption_text;
      TextView landingCaptionText = ViewBindings.findChildViewById(rootView, id);
      if (landingCaptionText == null) {
        break missingId;
      }

      id = R.id.landing_items_creator;
      Button landingItemsCreator = ViewBindings.findChildViewById(rootView, id);
      if (landingItemsCreator == null) {
        break missingId;
      }

      id = R.id.landing_new_cartoon;
      ImageView landingNewCartoon = ViewBindings.findChildViewById(rootView, id);
      if (landingNewCartoon == null) {
        break missingId;
      }

      id = R.id.landing_tap_to_start;
      TextView landingTapToStart = ViewBindings.findChildViewById(rootView, id);
      if (landingTapToStart == null) {
        break missingId;
      }

      id = R.id.landing_unlock;
      Button landingUnlock = ViewBindings.findChildViewById(rootView, id);
      if (landingUnlock == null) {
        break missingId;
      }

      // The root cast runs only after all seven children are found, so a wrong root type shows up
      // as a ClassCastException, not as a missing-id message.
      return new HexLandingTabsBinding((RelativeLayout) rootView, dark, landingBackgrounds,
          landingCaptionText, landingItemsCreator, landingNewCartoon, landingTapToStart,
          landingUnlock);
    }
    // Reached only through a break; getResourceName gives the id's full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
