/*
 * Wraps a LinearLayout inflated from R.layout.adminka_elem and keeps direct references to its
 * Button and TextView, so callers need no repeated lookups. Callers either call inflate, which
 * inflates the layout and hands the root to bind, or call bind on a view that is already inflated.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class AdminkaElemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button admDel;

  @NonNull
  public final TextView admTw;

  private AdminkaElemBinding(@NonNull LinearLayout rootView, @NonNull Button admDel,
      @NonNull TextView admTw) {
    this.rootView = rootView;
    this.admDel = admDel;
    this.admTw = admTw;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdminkaElemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdminkaElemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout attributes resolve against it, and attaching
    // happens on the next line, so attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.adminka_elem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdminkaElemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    // id keeps the last ID tried, so a break leaves it naming the missing view; if adm_del is
    // found but adm_tw is not, the message names adm_tw.
    missingId: {
      id = R.id.adm_del;
      Button admDel = ViewBindings.findChildViewById(rootView, id);
      if (admDel == null) {
        break missingId;
      }

      id = R.id.adm_tw;
      TextView admTw = ViewBindings.findChildViewById(rootView, id);
      if (admTw == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout, and any other root fails here with
      // ClassCastException.
      return new AdminkaElemBinding((LinearLayout) rootView, admDel, admTw);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
