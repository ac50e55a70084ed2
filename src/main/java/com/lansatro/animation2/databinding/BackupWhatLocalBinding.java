/*
 * Binds R.layout.backup_what_local, a LinearLayout root holding a FrameLayout and the same create
 * and restore button IDs used by BackupWhatBinding. Each binding searches only the root it is
 * given, so the shared IDs do not interfere. inflate builds the view and passes it to bind. bind
 * resolves the three children or throws NullPointerException naming the first one absent.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class BackupWhatLocalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout backupCont;

  @NonNull
  public final Button backupWhatCreate;

  @NonNull
  public final Button backupWhatRestore;

  /**
   * Private and called only from bind, after all three children have been found non-null.
   */
  private BackupWhatLocalBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout backupCont,
      @NonNull Button backupWhatCreate, @NonNull Button backupWhatRestore) {
    this.rootView = rootView;
    this.backupCont = backupCont;
    this.backupWhatCreate = backupWhatCreate;
    this.backupWhatRestore = backupWhatRestore;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackupWhatLocalBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is returned detached, and its layout_* attributes are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackupWhatLocalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is fixed to false, so the returned view is the layout root, and the
    // optional attach below is a separate explicit addView.
    View root = inflater.inflate(R.layout.backup_what_local, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackupWhatLocalBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    // backup_cont is searched first, so a missing container is reported before either button is
    // even looked up.
    missingId: {
      id = R.id.backup_cont;
      FrameLayout backupCont = ViewBindings.findChildViewById(rootView, id);
      if (backupCont == null) {
        break missingId;
      }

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

      // The constructor runs only when all three lookups succeed, and the cast then requires the
      // root to be a LinearLayout.
      return new BackupWhatLocalBinding((LinearLayout) rootView, backupCont, backupWhatCreate,
          backupWhatRestore);
    }
    // id still holds the failed lookup's ID here. For example, if backup_cont is present but
    // backup_what_create is not, the message names backup_what_create.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
