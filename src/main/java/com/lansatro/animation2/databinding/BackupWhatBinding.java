/*
 * Binds R.layout.backup_what, a LinearLayout root with a create Button and a restore Button, so
 * callers hold typed references instead of searching the tree. inflate creates the view and hands
 * it to bind. bind requires both buttons and reports the first one it cannot find.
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

public final class BackupWhatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backupWhatCreate;

  @NonNull
  public final Button backupWhatRestore;

  /**
   * Only bind calls this, passing the root and two buttons it has already checked for null.
   */
  private BackupWhatBinding(@NonNull LinearLayout rootView, @NonNull Button backupWhatCreate,
      @NonNull Button backupWhatRestore) {
    this.rootView = rootView;
    this.backupWhatCreate = backupWhatCreate;
    this.backupWhatRestore = backupWhatRestore;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackupWhatBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent leaves the root's layout_* attributes unresolved, and the result is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackupWhatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never done by the inflater, so bind always receives the LinearLayout root
    // itself rather than the parent.
    View root = inflater.inflate(R.layout.backup_what, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackupWhatBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    // backup_what_create is checked before backup_what_restore. If both are absent, only
    // backup_what_create appears in the message.
    missingId: {
      id = R.id.backup_what_create;
      Button backupWhatCreate = ViewBindings.findChildViewById(rootView, id);
      if (backupWhatCreate == null) {
        break missingId;
      }

      id = R.id.backup_what_restore;
      Button backupWhatRestore = ViewBindings.findChildViewById(rootView, id);
      if (backupWhatRestore == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the layout's root has any other
      // type.
      return new BackupWhatBinding((LinearLayout) rootView, backupWhatCreate, backupWhatRestore);
    }
    // Reached only through a break, with id holding the ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
