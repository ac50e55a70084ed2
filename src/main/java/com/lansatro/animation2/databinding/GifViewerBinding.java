/*
 * Holds typed references to the views of the gif_viewer layout: a share Button and a plain
 * ImageView for the GIF, under a RelativeLayout root. Inflation always goes through bind, which
 * resolves both children by id and throws if either is absent, so a returned binding never holds a
 * null view.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

/**
 * Built only through bind, as the constructor is private; rootView is exposed only through
 * getRoot.
 */
public final class GifViewerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button gifShare;

  @NonNull
  public final ImageView gifViewer;

  private GifViewerBinding(@NonNull RelativeLayout rootView, @NonNull Button gifShare,
      @NonNull ImageView gifViewer) {
    this.rootView = rootView;
    this.gifShare = gifShare;
    this.gifViewer = gifViewer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GifViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent given, the inflated root carries no container layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GifViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attachment is done by hand below so the
    // inflated root, not the parent, is what gets bound.
    View root = inflater.inflate(R.layout.gif_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GifViewerBinding bind(@NonNull View rootView) {
    // The id of the first missing view is reported in the exception.
    int id;
    // A break leaves id set to the lookup that failed, so the exception names the first absent
    // view in the order share, then viewer.
    missingId: {
      id = R.id.gif_share;
      Button gifShare = ViewBindings.findChildViewById(rootView, id);
      if (gifShare == null) {
        break missingId;
      }

      id = R.id.gif_viewer;
      ImageView gifViewer = ViewBindings.findChildViewById(rootView, id);
      if (gifViewer == null) {
        break missingId;
      }

      return new GifViewerBinding((RelativeLayout) rootView, gifShare, gifViewer);
    }
    // getResourceName turns the numeric id into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
