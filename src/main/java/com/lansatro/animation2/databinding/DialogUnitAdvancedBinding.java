/*
 * Binds the dialog_unit_advanced layout: a LinearLayout root with two LinearLayout blocks, two
 * TextViews, a ToggleButton and a NumberPicker. inflate loads the layout and hands the root to
 * bind, which may also be called directly on a root inflated elsewhere. bind resolves all six
 * children in a fixed order and throws at the first one that is absent, naming it, so every field
 * of a returned binding is non-null. The blocks and their inner views are held separately, so
 * callers can reach a block and the views inside it without searching the tree.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.shawnlin.numberpicker.NumberPicker;
import com.lansatro.animation2.R;

public final class DialogUnitAdvancedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout advancedIkBlock;

  @NonNull
  public final TextView advancedIkDescription;

  @NonNull
  public final ToggleButton advancedIkToggle;

  @NonNull
  public final LinearLayout advancedNumBlock;

  @NonNull
  public final TextView advancedNumDescription;

  /**
   * This is the imported library NumberPicker class, not android.widget.NumberPicker, so the view
   * under advanced_number_picker in the layout must be of that class.
   */
  @NonNull
  public final NumberPicker advancedNumberPicker;

  private DialogUnitAdvancedBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout advancedIkBlock, @NonNull TextView advancedIkDescription,
      @NonNull ToggleButton advancedIkToggle, @NonNull LinearLayout advancedNumBlock,
      @NonNull TextView advancedNumDescription, @NonNull NumberPicker advancedNumberPicker) {
    this.rootView = rootView;
    this.advancedIkBlock = advancedIkBlock;
    this.advancedIkDescription = advancedIkDescription;
    this.advancedIkToggle = advancedIkToggle;
    this.advancedNumBlock = advancedNumBlock;
    this.advancedNumDescription = advancedNumDescription;
    this.advancedNumberPicker = advancedNumberPicker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUnitAdvancedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUnitAdvancedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the layout's own root as the return value; when
    // attachToParent is true the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_unit_advanced, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUnitAdvancedBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order: the ik block, its description and toggle, then the num
    // block, its description and the picker. If only advanced_ik_toggle is absent, the first two
    // lookups succeed, id is left at advanced_ik_toggle, and the break skips the remaining three.
    missingId: {
      id = R.id.advanced_ik_block;
      LinearLayout advancedIkBlock = ViewBindings.findChildViewById(rootView, id);
      if (advancedIkBlock == null) {
        break missingId;
      }

      id = R.id.advanced_ik_description;
      TextView advancedIkDescription = ViewBindings.findChildViewById(rootView, id);
      if (advancedIkDescription == null) {
        break missingId;
      }

      id = R.id.advanced_ik_toggle;
      ToggleButton advancedIkToggle = ViewBindings.findChildViewById(rootView, id);
      if (advancedIkToggle == null) {
        break missingId;
      }

      id = R.id.advanced_num_block;
      LinearLayout advancedNumBlock = ViewBindings.findChildViewById(rootView, id);
      if (advancedNumBlock == null) {
        break missingId;
      }

      id = R.id.advanced_num_description;
      TextView advancedNumDescription = ViewBindings.findChildViewById(rootView, id);
      if (advancedNumDescription == null) {
        break missingId;
      }

      id = R.id.advanced_number_picker;
      // The generic lookup casts on assignment, so a view of another class with this ID raises
      // ClassCastException rather than returning null.
      NumberPicker advancedNumberPicker = ViewBindings.findChildViewById(rootView, id);
      if (advancedNumberPicker == null) {
        break missingId;
      }

      // All six children were found; the root cast requires the layout's top view to be a
      // LinearLayout.
      return new DialogUnitAdvancedBinding((LinearLayout) rootView, advancedIkBlock,
          advancedIkDescription, advancedIkToggle, advancedNumBlock, advancedNumDescription,
          advancedNumberPicker);
    }
    // The name comes from the root's own resources, so it matches the ID that bind could not find.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
