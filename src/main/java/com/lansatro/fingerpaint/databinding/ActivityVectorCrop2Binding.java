/*
 * View binding for the activity_vector_crop2 layout: it inflates the layout under a
 * ConstraintLayout root, looks up seven required child views by id, and holds them in final
 * fields. Both inflate overloads end in bind, which fails with the name of the first missing view,
 * so a constructed binding always has every field filled.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class ActivityVectorCrop2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton cropFragmentColorBtn;

  @NonNull
  public final FrameLayout cropFragmentColorPanel;

  @NonNull
  public final FrameLayout cropFragmentContainer;

  @NonNull
  public final ImageButton cropPrecise;

  @NonNull
  public final ImageButton cropSimple;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  private ActivityVectorCrop2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton cropFragmentColorBtn, @NonNull FrameLayout cropFragmentColorPanel,
      @NonNull FrameLayout cropFragmentContainer, @NonNull ImageButton cropPrecise,
      @NonNull ImageButton cropSimple, @NonNull TextView textView2, @NonNull TextView textView3) {
    this.rootView = rootView;
    this.cropFragmentColorBtn = cropFragmentColorBtn;
    this.cropFragmentColorPanel = cropFragmentColorPanel;
    this.cropFragmentContainer = cropFragmentContainer;
    this.cropPrecise = cropPrecise;
    this.cropSimple = cropSimple;
    this.textView2 = textView2;
    this.textView3 = textView3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVectorCrop2Binding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from one and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVectorCrop2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while attachToRoot is false lets it supply layout params for the root;
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_vector_crop2, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVectorCrop2Binding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // Each lookup breaks out of this labeled block on null, and reaching the return means all
    // seven views were found. For example, if crop_precise is absent, the three earlier lookups
    // succeed, id is left at R.id.crop_precise, and the exception names that view.
    missingId: {
      id = R.id.crop_fragment_color_btn;
      ImageButton cropFragmentColorBtn = ViewBindings.findChildViewById(rootView, id);
      if (cropFragmentColorBtn == null) {
        break missingId;
      }

      id = R.id.crop_fragment_color_panel;
      FrameLayout cropFragmentColorPanel = ViewBindings.findChildViewById(rootView, id);
      if (cropFragmentColorPanel == null) {
        break missingId;
      }

      id = R.id.crop_fragment_container;
      FrameLayout cropFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (cropFragmentContainer == null) {
        break missingId;
      }

      id = R.id.crop_precise;
      ImageButton cropPrecise = ViewBindings.findChildViewById(rootView, id);
      if (cropPrecise == null) {
        break missingId;
      }

      id = R.id.crop_simple;
      ImageButton cropSimple = ViewBindings.findChildViewById(rootView, id);
      if (cropSimple == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new ActivityVectorCrop2Binding((ConstraintLayout) rootView, cropFragmentColorBtn,
          cropFragmentColorPanel, cropFragmentContainer, cropPrecise, cropSimple, textView2,
          textView3);
    }
    // getResourceName turns the numeric id into its package:type/name form for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
