/*
 * Holds typed references to the views of the gif_player2 layout: a share Button and a
 * GifImageButton under a RelativeLayout root. Both inflate overloads end in bind, which looks up
 * each child by id and builds the holder only when both are found, so callers get either a
 * complete binding or an exception.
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

import com.lansatro.animation2.R;

import pl.droidsonroids.gif.GifImageButton;

/**
 * Instances come only from bind, since the constructor is private, and the final fields keep a
 * binding tied to the view tree it was made from.
 */
public final class GifPlayer2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button gifShare;

  @NonNull
  public final GifImageButton gifViewer2;

  private GifPlayer2Binding(@NonNull RelativeLayout rootView, @NonNull Button gifShare,
      @NonNull GifImageButton gifViewer2) {
    this.rootView = rootView;
    this.gifShare = gifShare;
    this.gifViewer2 = gifViewer2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GifPlayer2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GifPlayer2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the view afterwards, so the returned root is
    // always the inflated layout itself; a passed parent still lets the inflater build matching
    // layout params.
    View root = inflater.inflate(R.layout.gif_player2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GifPlayer2Binding bind(@NonNull View rootView) {
    // The id of the first missing view is reported in the exception.
    int id;
    // Each failed lookup breaks out of this block with id still holding that view's id, so only
    // the first missing view, checked share first and viewer second, is named.
    missingId: {
      id = R.id.gif_share;
      Button gifShare = ViewBindings.findChildViewById(rootView, id);
      if (gifShare == null) {
        break missingId;
      }

      id = R.id.gif_viewer2;
      GifImageButton gifViewer2 = ViewBindings.findChildViewById(rootView, id);
      if (gifViewer2 == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails here with ClassCastException rather than the
      // missing-view error.
      return new GifPlayer2Binding((RelativeLayout) rootView, gifShare, gifViewer2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
