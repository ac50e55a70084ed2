/*
 * Holds typed references to the views of the save_dialog layout: a LinearLayout root with four
 * EditTexts, two CheckBoxes, a Button, a nested LinearLayout and a TextView. Both inflate
 * overloads build the layout and pass its root to bind. bind finds every required child by ID and
 * only then calls the private constructor, so each public field of a returned instance is
 * non-null. A caller that already has the inflated view can call bind directly. Fields are final
 * and set once, and the binding keeps no other state.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class SaveDialogBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to LinearLayout; getRoot returns it, and every other field is
   * found beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText promptAuthor;

  @NonNull
  public final EditText promptEdit;

  @NonNull
  public final LinearLayout saveItemAdvanced;

  @NonNull
  public final CheckBox saveItemDefaultKinematic;

  @NonNull
  public final Button saveItemNameSuggestion;

  @NonNull
  public final EditText saveItemPack;

  @NonNull
  public final EditText saveItemScale;

  @NonNull
  public final CheckBox saveItemSkipVector;

  @NonNull
  public final TextView warningSave;

  /**
   * Private, so instances come only from bind, which passes references it has already checked for
   * null.
   */
  private SaveDialogBinding(@NonNull LinearLayout rootView, @NonNull EditText promptAuthor,
      @NonNull EditText promptEdit, @NonNull LinearLayout saveItemAdvanced,
      @NonNull CheckBox saveItemDefaultKinematic, @NonNull Button saveItemNameSuggestion,
      @NonNull EditText saveItemPack, @NonNull EditText saveItemScale,
      @NonNull CheckBox saveItemSkipVector, @NonNull TextView warningSave) {
    this.rootView = rootView;
    this.promptAuthor = promptAuthor;
    this.promptEdit = promptEdit;
    this.saveItemAdvanced = saveItemAdvanced;
    this.saveItemDefaultKinematic = saveItemDefaultKinematic;
    this.saveItemNameSuggestion = saveItemNameSuggestion;
    this.saveItemPack = saveItemPack;
    this.saveItemScale = saveItemScale;
    this.saveItemSkipVector = saveItemSkipVector;
    this.warningSave = warningSave;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SaveDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached; the
    // caller adds it later.
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent with attachToParent false lets the inflater build layout params from parent
   * without adding the view. The view is then added by hand only when asked, so attachToParent
   * true needs a non-null parent or addView throws NullPointerException.
   */
  @NonNull
  public static SaveDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.save_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SaveDialogBinding bind(@NonNull View rootView) {
    // Any missing child view jumps out of the block to the error below.
    int id;
    // Lookups run in field order and stop at the first missing view. Later ones are not tried, so
    // each call reports only one missing ID.
    missingId: {
      id = R.id.prompt_author;
      EditText promptAuthor = ViewBindings.findChildViewById(rootView, id);
      if (promptAuthor == null) {
        break missingId;
      }

      id = R.id.prompt_edit;
      EditText promptEdit = ViewBindings.findChildViewById(rootView, id);
      if (promptEdit == null) {
        break missingId;
      }

      id = R.id.save_item_advanced;
      LinearLayout saveItemAdvanced = ViewBindings.findChildViewById(rootView, id);
      if (saveItemAdvanced == null) {
        break missingId;
      }

      id = R.id.save_item_default_kinematic;
      CheckBox saveItemDefaultKinematic = ViewBindings.findChildViewById(rootView, id);
      if (saveItemDefaultKinematic == null) {
        break missingId;
      }

      id = R.id.save_item_name_suggestion;
      Button saveItemNameSuggestion = ViewBindings.findChildViewById(rootView, id);
      if (saveItemNameSuggestion == null) {
        break missingId;
      }

      id = R.id.save_item_pack;
      EditText saveItemPack = ViewBindings.findChildViewById(rootView, id);
      if (saveItemPack == null) {
        break missingId;
      }

      id = R.id.save_item_scale;
      EditText saveItemScale = ViewBindings.findChildViewById(rootView, id);
      if (saveItemScale == null) {
        break missingId;
      }

      id = R.id.save_item_skip_vector;
      CheckBox saveItemSkipVector = ViewBindings.findChildViewById(rootView, id);
      if (saveItemSkipVector == null) {
        break missingId;
      }

      id = R.id.warning_save;
      TextView warningSave = ViewBindings.findChildViewById(rootView, id);
      if (warningSave == null) {
        break missingId;
      }

      // The cast happens only after all nine children are found, so a root that is not a
      // LinearLayout fails with ClassCastException rather than the missing-view error.
      return new SaveDialogBinding((LinearLayout) rootView, promptAuthor, promptEdit,
          saveItemAdvanced, saveItemDefaultKinematic, saveItemNameSuggestion, saveItemPack,
          saveItemScale, saveItemSkipVector, warningSave);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name. For example, a
    // layout without prompt_edit ends here with id set to R.id.prompt_edit and a message naming
    // that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
