/*
 * Binds the pack_creator1 layout to a holder with its apply and load buttons, list container, logo
 * image, name and version text fields, and the sd label. inflate creates the tree and calls bind.
 * bind finds all seven children in a fixed order and returns the holder, or throws a
 * NullPointerException naming the first id it could not find.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

public final class PackCreator1Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button packCreatorApply;

  @NonNull
  public final FrameLayout packCreatorListCont;

  @NonNull
  public final Button packCreatorLoad;

  @NonNull
  public final ImageView packCreatorLogo;

  @NonNull
  public final EditText packCreatorName;

  @NonNull
  public final TextView packCreatorSd;

  @NonNull
  public final EditText packCreatorVersion;

  private PackCreator1Binding(@NonNull LinearLayout rootView, @NonNull Button packCreatorApply,
      @NonNull FrameLayout packCreatorListCont, @NonNull Button packCreatorLoad,
      @NonNull ImageView packCreatorLogo, @NonNull EditText packCreatorName,
      @NonNull TextView packCreatorSd, @NonNull EditText packCreatorVersion) {
    this.rootView = rootView;
    this.packCreatorApply = packCreatorApply;
    this.packCreatorListCont = packCreatorListCont;
    this.packCreatorLoad = packCreatorLoad;
    this.packCreatorLogo = packCreatorLogo;
    this.packCreatorName = packCreatorName;
    this.packCreatorSd = packCreatorSd;
    this.packCreatorVersion = packCreatorVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackCreator1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackCreator1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot true would return parent rather than the new root, so attachment
    // is done afterwards with addView and bind receives the layout's own root. A null parent with
    // attachToParent true throws a NullPointerException.
    View root = inflater.inflate(R.layout.pack_creator1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackCreator1Binding bind(@NonNull View rootView) {
    // Tracks the id being searched so the message after a break can name it. Lookups run in the
    // order apply, list_cont, load, logo, name, sd, version, so a layout missing both
    // pack_creator_logo and pack_creator_sd reports only the logo.
    int id;
    missingId: {
      id = R.id.pack_creator_apply;
      Button packCreatorApply = ViewBindings.findChildViewById(rootView, id);
      if (packCreatorApply == null) {
        break missingId;
      }

      id = R.id.pack_creator_list_cont;
      FrameLayout packCreatorListCont = ViewBindings.findChildViewById(rootView, id);
      if (packCreatorListCont == null) {
        break missingId;
      }

      id = R.id.pack_creator_load;
      Button packCreatorLoad = ViewBindings.findChildViewById(rootView, id);
      if (packCreatorLoad == null) {
        break missingId;
      }

      id = R.id.pack_creator_logo;
      ImageView packCreatorLogo = ViewBindings.findChildViewById(rootView, id);
      if (packCreatorLogo == null) {
        break missingId;
      }

      id = R.id.pack_creator_name;
      EditText packCreatorName = ViewBindings.findChildViewById(rootView, id);
      if (packCreatorName == null) {
        break missingId;
      }

      id = R.id.pack_creator_sd;
      TextView packCreatorSd = ViewBindings.findChildViewById(rootView, id);
      if (packCreatorSd == null) {
        break missingId;
      }

      id = R.id.pack_creator_version;
      EditText packCreatorVersion = ViewBindings.findChildViewById(rootView, id);
      if (packCreatorVersion == null) {
        break missingId;
      }

      // Every child was found, so each constructor argument is non-null. The root cast throws
      // ClassCastException unless the layout's root is a LinearLayout.
      return new PackCreator1Binding((LinearLayout) rootView, packCreatorApply, packCreatorListCont,
          packCreatorLoad, packCreatorLogo, packCreatorName, packCreatorSd, packCreatorVersion);
    }
    // getResourceName turns the numeric id into a package:type/entry string; for example, it ends
    // in id/pack_creator_load when that button is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
