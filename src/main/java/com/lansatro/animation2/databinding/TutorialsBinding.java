/*
 * Wraps the tutorials layout, a LinearLayout root holding three buttons, in a holder with typed
 * fields so callers need no repeated view lookups. Both inflate overloads end in bind, which finds
 * each button by ID and builds the instance through the private constructor. A caller that already
 * has an inflated view can call bind directly.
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

public final class TutorialsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button doWatchTut0;

  @NonNull
  public final Button doWatchTut1;

  @NonNull
  public final Button doWatchTut2;

  private TutorialsBinding(@NonNull LinearLayout rootView, @NonNull Button doWatchTut0,
      @NonNull Button doWatchTut1, @NonNull Button doWatchTut2) {
    this.rootView = rootView;
    this.doWatchTut0 = doWatchTut0;
    this.doWatchTut1 = doWatchTut1;
    this.doWatchTut2 = doWatchTut2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TutorialsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TutorialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the inflated root rather than the parent, while a
    // non-null parent still supplies layout parameters; the attaching is done by hand below.
    View root = inflater.inflate(R.layout.tutorials, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TutorialsBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID before its lookup. A break out of this block therefore leaves id
    // naming the first view not found, checked in the order tut_0, tut_1, tut_2.
    missingId: {
      id = R.id.do_watch_tut_0;
      Button doWatchTut0 = ViewBindings.findChildViewById(rootView, id);
      if (doWatchTut0 == null) {
        break missingId;
      }

      id = R.id.do_watch_tut_1;
      Button doWatchTut1 = ViewBindings.findChildViewById(rootView, id);
      if (doWatchTut1 == null) {
        break missingId;
      }

      id = R.id.do_watch_tut_2;
      Button doWatchTut2 = ViewBindings.findChildViewById(rootView, id);
      if (doWatchTut2 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayout.
      return new TutorialsBinding((LinearLayout) rootView, doWatchTut0, doWatchTut1, doWatchTut2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
