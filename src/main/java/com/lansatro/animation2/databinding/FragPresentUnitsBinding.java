/*
 * Inflates or binds the frag_present_units layout, whose root is a ContextPanelLayout, and keeps
 * references to a FrameLayout container and a caption TextView. The inflate overloads pass the
 * layout root to bind, which looks up both ids in order and either builds the binding or throws
 * naming the first id it could not find.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

import ru.prinoto.stickman.widgets.ContextPanelLayout;

public final class FragPresentUnitsBinding implements ViewBinding {
  /**
   * getRoot() returns this as a ContextPanelLayout, so bind casts the root and throws
   * ClassCastException for any other root type.
   */
  @NonNull
  private final ContextPanelLayout rootView;

  @NonNull
  public final FrameLayout recycleListCont;

  @NonNull
  public final TextView unitPropsCaption;

  private FragPresentUnitsBinding(@NonNull ContextPanelLayout rootView,
      @NonNull FrameLayout recycleListCont, @NonNull TextView unitPropsCaption) {
    this.rootView = rootView;
    this.recycleListCont = recycleListCont;
    this.unitPropsCaption = unitPropsCaption;
  }

  @Override
  @NonNull
  public ContextPanelLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragPresentUnitsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragPresentUnitsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the returned view is the layout root rather than the parent; attaching
    // happens separately below.
    View root = inflater.inflate(R.layout.frag_present_units, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragPresentUnitsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A failed lookup breaks here with id naming the missing view, e.g. recycle_list_cont, and
    // unit_props_caption is then never checked.
    missingId: {
      id = R.id.recycle_list_cont;
      FrameLayout recycleListCont = ViewBindings.findChildViewById(rootView, id);
      if (recycleListCont == null) {
        break missingId;
      }

      id = R.id.unit_props_caption;
      TextView unitPropsCaption = ViewBindings.findChildViewById(rootView, id);
      if (unitPropsCaption == null) {
        break missingId;
      }

      return new FragPresentUnitsBinding((ContextPanelLayout) rootView, recycleListCont,
          unitPropsCaption);
    }
    // Turns the id into its resource name so the exception message names the missing view rather
    // than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
