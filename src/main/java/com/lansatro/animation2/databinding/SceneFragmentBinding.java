/*
 * Wraps the root of the scene_fragment layout without any child references, and bind checks only
 * that the root is non-null before storing it.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lansatro.animation2.R;

public final class SceneFragmentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private SceneFragmentBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SceneFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SceneFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflate: parent supplies the layout params, and attaching through addView needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.scene_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SceneFragmentBinding bind(@NonNull View rootView) {
    // With no children to find, a null root is the only failure, thrown with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SceneFragmentBinding(rootView);
  }
}
