/*
 * Binds the main_panel layout, a FrameLayout root that holds four FrameLayout containers found by
 * id. The inflate overloads inflate the layout and pass its root to bind. bind looks up the four
 * ids in order and throws a NullPointerException naming the first one that is absent; otherwise
 * every field of the returned binding is set.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class MainPanelBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout mainFragFrameCont;

  @NonNull
  public final FrameLayout mainFragItemsCont;

  @NonNull
  public final FrameLayout mainFragPresentCont;

  @NonNull
  public final FrameLayout mainFragUnitCont;

  /**
   * All four containers have the same type, so a swapped argument still compiles. The order in
   * bind's call must match this parameter list.
   */
  private MainPanelBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout mainFragFrameCont,
      @NonNull FrameLayout mainFragItemsCont, @NonNull FrameLayout mainFragPresentCont,
      @NonNull FrameLayout mainFragUnitCont) {
    this.rootView = rootView;
    this.mainFragFrameCont = mainFragFrameCont;
    this.mainFragItemsCont = mainFragItemsCont;
    this.mainFragPresentCont = mainFragPresentCont;
    this.mainFragUnitCont = mainFragUnitCont;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root itself, and a given parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.main_panel, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainPanelBinding bind(@NonNull View rootView) {
    // Leaves the block as soon as a required view is missing; id then names that view.
    int id;
    // For example, if main_frag_items_cont is missing, main_frag_present_cont and
    // main_frag_unit_cont are never looked up, and the message names main_frag_items_cont.
    missingId: {
      id = R.id.main_frag_frame_cont;
      FrameLayout mainFragFrameCont = ViewBindings.findChildViewById(rootView, id);
      if (mainFragFrameCont == null) {
        break missingId;
      }

      id = R.id.main_frag_items_cont;
      FrameLayout mainFragItemsCont = ViewBindings.findChildViewById(rootView, id);
      if (mainFragItemsCont == null) {
        break missingId;
      }

      id = R.id.main_frag_present_cont;
      FrameLayout mainFragPresentCont = ViewBindings.findChildViewById(rootView, id);
      if (mainFragPresentCont == null) {
        break missingId;
      }

      id = R.id.main_frag_unit_cont;
      FrameLayout mainFragUnitCont = ViewBindings.findChildViewById(rootView, id);
      if (mainFragUnitCont == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException instead of the missing-view error.
      return new MainPanelBinding((FrameLayout) rootView, mainFragFrameCont, mainFragItemsCont,
          mainFragPresentCont, mainFragUnitCont);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
