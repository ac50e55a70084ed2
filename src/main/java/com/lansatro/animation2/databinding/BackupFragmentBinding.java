/*
 * Binds R.layout.backup_fragment, a ConstraintLayout root holding a Button and a TextView, to
 * typed final fields. Both inflate overloads finish in bind. bind looks up backup_debug and then
 * backup_progress, and throws NullPointerException naming the first one missing.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class BackupFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button backupDebug;

  @NonNull
  public final TextView backupProgress;

  /**
   * Private, so every instance comes from bind with both children already resolved and non-null.
   */
  private BackupFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull Button backupDebug,
      @NonNull TextView backupProgress) {
    this.rootView = rootView;
    this.backupDebug = backupDebug;
    this.backupProgress = backupProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackupFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackupFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only resolves the root's layout params. addView does the attaching,
    // and it requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.backup_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackupFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    // If backup_debug is missing, id still holds R.id.backup_debug, and backup_progress is never
    // searched.
    missingId: {
      id = R.id.backup_debug;
      Button backupDebug = ViewBindings.findChildViewById(rootView, id);
      if (backupDebug == null) {
        break missingId;
      }

      id = R.id.backup_progress;
      TextView backupProgress = ViewBindings.findChildViewById(rootView, id);
      if (backupProgress == null) {
        break missingId;
      }

      // Succeeds only when the layout root really is a ConstraintLayout, and otherwise the cast
      // throws ClassCastException.
      return new BackupFragmentBinding((ConstraintLayout) rootView, backupDebug, backupProgress);
    }
    // The numeric id is converted to its package:type/entry resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
