/*
 * Binds the feed_item_text layout: a LinearLayout root holding a title TextView and a description
 * TextView. inflate creates the layout and calls bind, which looks up the description first and
 * then the title, and returns a binding only when both exist. A failed lookup ends in a
 * NullPointerException naming the missing id.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class FeedItemTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView feedItemDescription;

  @NonNull
  public final TextView feedItemTitle;

  private FeedItemTextBinding(@NonNull LinearLayout rootView,
      @NonNull TextView feedItemDescription, @NonNull TextView feedItemTitle) {
    this.rootView = rootView;
    this.feedItemDescription = feedItemDescription;
    this.feedItemTitle = feedItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedItemTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedItemTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.feed_item_text, parent, false);
    if (attachToParent) {
      // The add happens after inflation and before bind; bind searches only under the root, so
      // attaching does not change which views it finds.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedItemTextBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Description is searched before title, so if both are absent the message names
    // feed_item_description.
    missingId: {
      id = R.id.feed_item_description;
      TextView feedItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (feedItemDescription == null) {
        break missingId;
      }

      id = R.id.feed_item_title;
      TextView feedItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (feedItemTitle == null) {
        break missingId;
      }

      // Both children are TextViews, so the constructor cannot tell them apart by type; the
      // argument order here, description then title, must match its parameters.
      return new FeedItemTextBinding((LinearLayout) rootView, feedItemDescription, feedItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
