/*
 * Inflates or wraps the promptdialog layout, whose LinearLayout root holds two TextViews and an
 * EditText, and keeps typed references to them. The inflate overloads build the view tree and hand
 * it to bind. bind finds each child by id and throws NullPointerException naming the first id not
 * found, so a binding exists only when all three views are present.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class PromptdialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView TextView01;

  @NonNull
  public final EditText promptEdit;

  @NonNull
  public final TextView warningSave;

  private PromptdialogBinding(@NonNull LinearLayout rootView, @NonNull TextView TextView01,
      @NonNull EditText promptEdit, @NonNull TextView warningSave) {
    this.rootView = rootView;
    this.TextView01 = TextView01;
    this.promptEdit = promptEdit;
    this.warningSave = warningSave;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PromptdialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PromptdialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, using parent only for layout params. parent must be non-null when
    // attachToParent is true, because addView is called on it.
    View root = inflater.inflate(R.layout.promptdialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PromptdialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error message if it is missing.
    int id;
    // Lookups run in the order TextView01, prompt_edit, warning_save. If both prompt_edit and
    // warning_save are missing, the message names prompt_edit.
    missingId: {
      id = R.id.TextView01;
      TextView TextView01 = ViewBindings.findChildViewById(rootView, id);
      if (TextView01 == null) {
        break missingId;
      }

      id = R.id.prompt_edit;
      EditText promptEdit = ViewBindings.findChildViewById(rootView, id);
      if (promptEdit == null) {
        break missingId;
      }

      id = R.id.warning_save;
      TextView warningSave = ViewBindings.findChildViewById(rootView, id);
      if (warningSave == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root that is not a LinearLayout throws
      // ClassCastException.
      return new PromptdialogBinding((LinearLayout) rootView, TextView01, promptEdit, warningSave);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
