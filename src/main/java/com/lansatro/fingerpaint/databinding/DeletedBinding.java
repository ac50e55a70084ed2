/*
 * Binds the deleted layout, whose root is a single TextView, so there are no children to look up.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lansatro.fingerpaint.R;

public final class DeletedBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private DeletedBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DeletedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeletedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent only lends layout params; the view is added to it below when asked, and parent must
    // then be non-null.
    View root = inflater.inflate(R.layout.deleted, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeletedBinding bind(@NonNull View rootView) {
    // This check gives a clear message for a null root, which the cast below would otherwise let
    // through, since casting null succeeds.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DeletedBinding((TextView) rootView);
  }
}
