/*
 * Holds the views of the ex_file_picker layout: a FrameLayout, a GridView, a plain View and a
 * TextView beneath a RelativeLayout root. inflate creates the layout and passes it to bind, which
 * resolves the four children by id in field order. The binding is built only when all four are
 * found, and the first missing one is reported in the exception. Because line is typed as View, a
 * view of any class carrying that id satisfies its lookup.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class ExFilePickerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout backupCont;

  @NonNull
  public final GridView gridview;

  @NonNull
  public final View line;

  @NonNull
  public final TextView title;

  private ExFilePickerBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout backupCont,
      @NonNull GridView gridview, @NonNull View line, @NonNull TextView title) {
    this.rootView = rootView;
    this.backupCont = backupCont;
    this.gridview = gridview;
    this.line = line;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExFilePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExFilePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ex_file_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExFilePickerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Lookups run backup_cont, gridview, line, title; if gridview is missing, line and title are
    // never searched.
    missingId: {
      id = R.id.backup_cont;
      FrameLayout backupCont = ViewBindings.findChildViewById(rootView, id);
      if (backupCont == null) {
        break missingId;
      }

      id = R.id.gridview;
      GridView gridview = ViewBindings.findChildViewById(rootView, id);
      if (gridview == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The RelativeLayout cast sets the required root type; getRoot returns the root with that
      // type.
      return new ExFilePickerBinding((RelativeLayout) rootView, backupCont, gridview, line, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
