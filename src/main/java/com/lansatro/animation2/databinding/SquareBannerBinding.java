/*
 * Binds the square banner layout, whose root is a plain View with no children looked up; fullAd
 * and the root are the same object.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lansatro.animation2.R;

public final class SquareBannerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Same instance as rootView, typed as View so no cast can fail.
   */
  @NonNull
  public final View fullAd;

  private SquareBannerBinding(@NonNull View rootView, @NonNull View fullAd) {
    this.rootView = rootView;
    this.fullAd = fullAd;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SquareBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SquareBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.square_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SquareBannerBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast to View changes nothing; fullAd simply aliases the root.
    View fullAd = (View) rootView;

    return new SquareBannerBinding(rootView, fullAd);
  }
}
