/*
 * View binding for the brush_offset layout: a LinearLayout root holding one required SeekBar,
 * which bind resolves by id and both inflate overloads call.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class BrushOffsetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SeekBar preciseBrushProgress;

  private BrushOffsetBinding(@NonNull LinearLayout rootView,
      @NonNull SeekBar preciseBrushProgress) {
    this.rootView = rootView;
    this.preciseBrushProgress = preciseBrushProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrushOffsetBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller adds the root to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrushOffsetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.brush_offset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrushOffsetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // A missing precise_brush_progress view breaks out of the block, skipping the constructor,
      // and the code after it throws.
      id = R.id.precise_brush_progress;
      SeekBar preciseBrushProgress = ViewBindings.findChildViewById(rootView, id);
      if (preciseBrushProgress == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new BrushOffsetBinding((LinearLayout) rootView, preciseBrushProgress);
    }
    // getResourceName gives the id's full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
