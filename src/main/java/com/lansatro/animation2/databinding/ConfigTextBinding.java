/*
 * Binds the config_text layout, a RelativeLayout root with a Button, an ImageView and a TextView.
 * inflate creates the views and passes the root to bind, which resolves the three ids in order and
 * builds the binding only when all are present; otherwise it throws a NullPointerException with
 * the resource name of the first missing id.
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

public final class ConfigTextBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button fetchButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView welcomeTextView;

  private ConfigTextBinding(@NonNull RelativeLayout rootView, @NonNull Button fetchButton,
      @NonNull ImageView icon, @NonNull TextView welcomeTextView) {
    this.rootView = rootView;
    this.fetchButton = fetchButton;
    this.icon = icon;
    this.welcomeTextView = welcomeTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfigTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfigTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to resolve the root's layout params; attaching happens in the addView
    // below, which fails if parent is null and attachToParent is true.
    View root = inflater.inflate(R.layout.config_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfigTextBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      // Checked first, so when fetchButton and welcomeTextView are both missing, the message names
      // fetchButton.
      id = R.id.fetchButton;
      Button fetchButton = ViewBindings.findChildViewById(rootView, id);
      if (fetchButton == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.welcomeTextView;
      TextView welcomeTextView = ViewBindings.findChildViewById(rootView, id);
      if (welcomeTextView == null) {
        break missingId;
      }

      // The cast to RelativeLayout comes after all three lookups; a root of another type throws
      // ClassCastException here instead of the missing-view message.
      return new ConfigTextBinding((RelativeLayout) rootView, fetchButton, icon, welcomeTextView);
    }
    // getResourceName turns the id left by the break into its package:type/name string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
