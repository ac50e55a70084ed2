/*
 * Binds the visual_range_picker2 layout, a LinearLayout root holding a RangeBar, a caption, two
 * FrameLayout holders, two ImageViews and an ImageButton, to typed public fields. Both inflate
 * overloads end in bind, which resolves all eight children in a fixed order and either returns a
 * binding with every field filled or throws, so callers never check these fields for null.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.appyvet.materialrangebar.RangeBar;
import com.lansatro.animation2.R;

public final class VisualRangePicker2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cont;

  @NonNull
  public final RangeBar rangeBar2;

  @NonNull
  public final TextView rangeCaption;

  @NonNull
  public final FrameLayout rangeContLeft;

  @NonNull
  public final FrameLayout rangeContRight;

  @NonNull
  public final ImageView rangeDisplay1;

  @NonNull
  public final ImageView rangeDisplay2;

  @NonNull
  public final ImageButton rangeOk;

  private VisualRangePicker2Binding(@NonNull LinearLayout rootView, @NonNull LinearLayout cont,
      @NonNull RangeBar rangeBar2, @NonNull TextView rangeCaption,
      @NonNull FrameLayout rangeContLeft, @NonNull FrameLayout rangeContRight,
      @NonNull ImageView rangeDisplay1, @NonNull ImageView rangeDisplay2,
      @NonNull ImageButton rangeOk) {
    this.rootView = rootView;
    this.cont = cont;
    this.rangeBar2 = rangeBar2;
    this.rangeCaption = rangeCaption;
    this.rangeContLeft = rangeContLeft;
    this.rangeContRight = rangeContRight;
    this.rangeDisplay1 = rangeDisplay1;
    this.rangeDisplay2 = rangeDisplay2;
    this.rangeOk = rangeOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VisualRangePicker2Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VisualRangePicker2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only shapes the root's layout params; false keeps the layout's own root as
    // the returned view, and it is attached by hand afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.visual_range_picker2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VisualRangePicker2Binding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so leaving the block early keeps the id of the
    // first missing child; with cont present but range_bar2 absent, the exception names range_bar2
    // and the later six are never searched.
    missingId: {
      id = R.id.cont;
      LinearLayout cont = ViewBindings.findChildViewById(rootView, id);
      if (cont == null) {
        break missingId;
      }

      id = R.id.range_bar2;
      // findChildViewById returns a generic type, so a view with this id that is not a RangeBar
      // fails with ClassCastException at this assignment rather than being skipped.
      RangeBar rangeBar2 = ViewBindings.findChildViewById(rootView, id);
      if (rangeBar2 == null) {
        break missingId;
      }

      id = R.id.range_caption;
      TextView rangeCaption = ViewBindings.findChildViewById(rootView, id);
      if (rangeCaption == null) {
        break missingId;
      }

      id = R.id.range_cont_left;
      FrameLayout rangeContLeft = ViewBindings.findChildViewById(rootView, id);
      if (rangeContLeft == null) {
        break missingId;
      }

      id = R.id.range_cont_right;
      FrameLayout rangeContRight = ViewBindings.findChildViewById(rootView, id);
      if (rangeContRight == null) {
        break missingId;
      }

      id = R.id.range_display1;
      ImageView rangeDisplay1 = ViewBindings.findChildViewById(rootView, id);
      if (rangeDisplay1 == null) {
        break missingId;
      }

      id = R.id.range_display2;
      ImageView rangeDisplay2 = ViewBindings.findChildViewById(rootView, id);
      if (rangeDisplay2 == null) {
        break missingId;
      }

      id = R.id.range_ok;
      ImageButton rangeOk = ViewBindings.findChildViewById(rootView, id);
      if (rangeOk == null) {
        break missingId;
      }

      // The explicit cast requires the given root itself to be a LinearLayout.
      return new VisualRangePicker2Binding((LinearLayout) rootView, cont, rangeBar2, rangeCaption,
          rangeContLeft, rangeContRight, rangeDisplay1, rangeDisplay2, rangeOk);
    }
    // Runs only after a break, turning the stored numeric id into its resource name for a readable
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
