/*
 * Gives typed access to the videoview layout: its RelativeLayout root, the controls row, the share
 * button and the VideoView. Both inflate overloads build the tree and pass its root to bind, which
 * looks up each child once and throws if any is absent, so a returned binding never has an empty
 * field.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class VideoviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout videoControls;

  @NonNull
  public final Button videoShare;

  @NonNull
  public final VideoView videoView;

  private VideoviewBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout videoControls,
      @NonNull Button videoShare, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.videoControls = videoControls;
    this.videoShare = videoShare;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent lets the root take layout params from it, while false keeps the
    // layout's own root as the result that bind needs; the root is added by hand only when asked,
    // so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.videoview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoviewBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it on the first missing view; a tree lacking
    // video_share reports that name even if video_view is also absent.
    missingId: {
      id = R.id.video_controls;
      LinearLayout videoControls = ViewBindings.findChildViewById(rootView, id);
      if (videoControls == null) {
        break missingId;
      }

      id = R.id.video_share;
      Button videoShare = ViewBindings.findChildViewById(rootView, id);
      if (videoShare == null) {
        break missingId;
      }

      id = R.id.video_view;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The cast requires the given root to be a RelativeLayout.
      return new VideoviewBinding((RelativeLayout) rootView, videoControls, videoShare, videoView);
    }
    // Reached only through a break; the numeric id is turned back into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
