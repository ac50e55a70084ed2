/*
 * Binds the watch_fragment layout to typed fields: a LinearLayout root, two buttons and an inner
 * LinearLayout container. The inflate overloads create the tree and hand its root to bind, which
 * finds the three children in order and throws on the first one absent, so a returned binding has
 * every field set.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class WatchFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button doWatchDiscord;

  @NonNull
  public final Button doWatchVk;

  @NonNull
  public final LinearLayout watchCont;

  private WatchFragmentBinding(@NonNull LinearLayout rootView, @NonNull Button doWatchDiscord,
      @NonNull Button doWatchVk, @NonNull LinearLayout watchCont) {
    this.rootView = rootView;
    this.doWatchDiscord = doWatchDiscord;
    this.doWatchVk = doWatchVk;
    this.watchCont = watchCont;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WatchFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WatchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; false keeps the layout's root as the result, and
    // attaching happens by hand, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.watch_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WatchFragmentBinding bind(@NonNull View rootView) {
    int id;
    // id is written before each search so that, on a break, it still names the child that was not
    // found, e.g. do_watch_vk when only the first button exists.
    missingId: {
      id = R.id.do_watch_discord;
      Button doWatchDiscord = ViewBindings.findChildViewById(rootView, id);
      if (doWatchDiscord == null) {
        break missingId;
      }

      id = R.id.do_watch_vk;
      Button doWatchVk = ViewBindings.findChildViewById(rootView, id);
      if (doWatchVk == null) {
        break missingId;
      }

      id = R.id.watch_cont;
      LinearLayout watchCont = ViewBindings.findChildViewById(rootView, id);
      if (watchCont == null) {
        break missingId;
      }

      // The cast requires the given root to be a LinearLayout.
      return new WatchFragmentBinding((LinearLayout) rootView, doWatchDiscord, doWatchVk,
          watchCont);
    }
    // The numeric id is mapped back to its resource name so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
