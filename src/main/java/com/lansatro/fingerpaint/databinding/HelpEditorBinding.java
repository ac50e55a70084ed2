/*
 * Binds the help editor layout, exposing a picture and a text view inside a LinearLayout root.
 * inflate builds R.layout.help_editor and passes it to bind. bind looks up help_editor_pic, then
 * help_editor_text, and builds the holder only if both exist. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.lansatro.fingerpaint.databinding;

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

import com.lansatro.fingerpaint.R;

public final class HelpEditorBinding implements ViewBinding {
  /**
   * Returned by getRoot(). bind casts the root to LinearLayout, so the layout must use one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found under help_editor_pic. It must be an ImageView or a subclass.
   */
  @NonNull
  public final ImageView helpEditorPic;

  /**
   * Found under help_editor_text. It must be a TextView or a subclass.
   */
  @NonNull
  public final TextView helpEditorText;

  private HelpEditorBinding(@NonNull LinearLayout rootView, @NonNull ImageView helpEditorPic,
      @NonNull TextView helpEditorText) {
    this.rootView = rootView;
    this.helpEditorPic = helpEditorPic;
    this.helpEditorText = helpEditorText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only provides layout params, and attaching happens
    // below only when requested.
    View root = inflater.inflate(R.layout.help_editor, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpEditorBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.help_editor_pic;
      ImageView helpEditorPic = ViewBindings.findChildViewById(rootView, id);
      if (helpEditorPic == null) {
        break missingId;
      }

      // Runs only after the picture was found. If both views are missing, the error names
      // help_editor_pic.
      id = R.id.help_editor_text;
      TextView helpEditorText = ViewBindings.findChildViewById(rootView, id);
      if (helpEditorText == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. A root that is not a LinearLayout throws
      // ClassCastException here.
      return new HelpEditorBinding((LinearLayout) rootView, helpEditorPic, helpEditorText);
    }
    // id holds the failed lookup's id, turned into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
