/*
 * Binds the ongoing_notification_content layout: a LinearLayout root with an ImageView, a
 * ProgressBar and two TextViews. inflate inflates the layout and passes its root to bind. bind
 * resolves ongoing_icon, ongoing_progress, ongoing_text and ongoing_title in that order, and
 * throws a NullPointerException naming the first id that is absent. A returned binding has all
 * four fields set.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class OngoingNotificationContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ongoingIcon;

  @NonNull
  public final ProgressBar ongoingProgress;

  @NonNull
  public final TextView ongoingText;

  @NonNull
  public final TextView ongoingTitle;

  /**
   * ongoingText and ongoingTitle are both TextViews, so swapping them in bind's call would compile
   * yet bind each field to the other view.
   */
  private OngoingNotificationContentBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ongoingIcon, @NonNull ProgressBar ongoingProgress,
      @NonNull TextView ongoingText, @NonNull TextView ongoingTitle) {
    this.rootView = rootView;
    this.ongoingIcon = ongoingIcon;
    this.ongoingProgress = ongoingProgress;
    this.ongoingText = ongoingText;
    this.ongoingTitle = ongoingTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OngoingNotificationContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OngoingNotificationContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind receives the layout's own root to search and cast, not
    // the parent.
    View root = inflater.inflate(R.layout.ongoing_notification_content, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OngoingNotificationContentBinding bind(@NonNull View rootView) {
    // Leaves the block as soon as a required view is missing; id then names that view.
    int id;
    // For example, if only ongoing_text is missing, the icon and progress views resolve, then the
    // block breaks and the message names ongoing_text.
    missingId: {
      id = R.id.ongoing_icon;
      ImageView ongoingIcon = ViewBindings.findChildViewById(rootView, id);
      if (ongoingIcon == null) {
        break missingId;
      }

      id = R.id.ongoing_progress;
      ProgressBar ongoingProgress = ViewBindings.findChildViewById(rootView, id);
      if (ongoingProgress == null) {
        break missingId;
      }

      id = R.id.ongoing_text;
      TextView ongoingText = ViewBindings.findChildViewById(rootView, id);
      if (ongoingText == null) {
        break missingId;
      }

      id = R.id.ongoing_title;
      TextView ongoingTitle = ViewBindings.findChildViewById(rootView, id);
      if (ongoingTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new OngoingNotificationContentBinding((LinearLayout) rootView, ongoingIcon,
          ongoingProgress, ongoingText, ongoingTitle);
    }
    // getResourceName turns the int id into its resource name, so the message shows the id's name
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
