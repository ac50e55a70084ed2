/*
 * Binds the filepicker_grid_item layout, a LinearLayout root holding a filename TextView and a
 * thumbnail ImageView. bind first casts the root and keeps it as RelativeLayout1, then finds the
 * two children by id. The resulting binding exposes the root twice, through getRoot and through
 * the RelativeLayout1 field, and both are the same object.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class FilepickerGridItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout RelativeLayout1;

  @NonNull
  public final TextView filename;

  @NonNull
  public final ImageView thumbnail;

  private FilepickerGridItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout RelativeLayout1, @NonNull TextView filename,
      @NonNull ImageView thumbnail) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.filename = filename;
    this.thumbnail = thumbnail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilepickerGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilepickerGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.filepicker_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilepickerGridItemBinding bind(@NonNull View rootView) {
    // RelativeLayout1 is the root itself, cast before any lookup, so a root that is not a
    // LinearLayout throws ClassCastException here before any id is checked.
    LinearLayout RelativeLayout1 = (LinearLayout) rootView;

    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // filename is searched before thumbnail; the first one absent ends the block and is the only
    // one named in the message.
    missingId: {
      id = R.id.filename;
      TextView filename = ViewBindings.findChildViewById(rootView, id);
      if (filename == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // The root appears twice in this call, as rootView and as RelativeLayout1.
      return new FilepickerGridItemBinding((LinearLayout) rootView, RelativeLayout1, filename, thumbnail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
