/*
 * Binds the template_item layout, a RelativeLayout with two ImageViews, template_icon and
 * template_lock. inflate produces the view tree and hands it to bind, which checks the icon first,
 * then the lock, and builds the binding only when both exist.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class TemplateItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView templateIcon;

  @NonNull
  public final ImageView templateLock;

  private TemplateItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView templateIcon,
      @NonNull ImageView templateLock) {
    this.rootView = rootView;
    this.templateIcon = templateIcon;
    this.templateLock = templateLock;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false, so inflate returns the layout root; attaching, if requested,
    // happens on the next lines and needs a non-null parent.
    View root = inflater.inflate(R.layout.template_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If both images are missing, only template_icon is named in the exception, because the block
   * breaks at the first failed lookup. The message uses getResourceName, so it shows the resource
   * name rather than the number.
   */
  @NonNull
  public static TemplateItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.template_icon;
      ImageView templateIcon = ViewBindings.findChildViewById(rootView, id);
      if (templateIcon == null) {
        break missingId;
      }

      id = R.id.template_lock;
      ImageView templateLock = ViewBindings.findChildViewById(rootView, id);
      if (templateLock == null) {
        break missingId;
      }

      return new TemplateItemBinding((RelativeLayout) rootView, templateIcon, templateLock);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
