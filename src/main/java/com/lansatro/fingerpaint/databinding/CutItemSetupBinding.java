/*
 * Gives typed access to the views of the cut_item_setup layout. inflate creates the layout and
 * passes its root to bind. bind looks up three required child views by id and stores them in final
 * fields. If any of them is absent, it throws a NullPointerException naming that view's resource
 * id. The root view must be a RelativeLayout, because bind casts it to one.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

import ru.prinoto.stickman.editor2.CroppedSetupActivity;

public final class CutItemSetupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton doCreateItem;

  @NonNull
  public final CroppedSetupActivity.ItemPreview itemPreview;

  @NonNull
  public final ImageButton selectColor;

  private CutItemSetupBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton doCreateItem,
      @NonNull CroppedSetupActivity.ItemPreview itemPreview, @NonNull ImageButton selectColor) {
    this.rootView = rootView;
    this.doCreateItem = doCreateItem;
    this.itemPreview = itemPreview;
    this.selectColor = selectColor;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CutItemSetupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CutItemSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach set to false and then added by hand, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.cut_item_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CutItemSetupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching. After a break, id therefore names the first view
    // that was not found, and the later lookups are skipped.
    missingId: {
      id = R.id.do_create_item;
      ImageButton doCreateItem = ViewBindings.findChildViewById(rootView, id);
      if (doCreateItem == null) {
        break missingId;
      }

      id = R.id.item_preview;
      CroppedSetupActivity.ItemPreview itemPreview = ViewBindings.findChildViewById(rootView, id);
      if (itemPreview == null) {
        break missingId;
      }

      id = R.id.select_color;
      ImageButton selectColor = ViewBindings.findChildViewById(rootView, id);
      if (selectColor == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a RelativeLayout.
      return new CutItemSetupBinding((RelativeLayout) rootView, doCreateItem, itemPreview,
          selectColor);
    }
    // The full resource name, in package:type/entry form, is put into the exception message to
    // show which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
