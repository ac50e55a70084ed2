/*
 * Binds the eleven required children of the adminka2 layout into final public fields: seven
 * buttons, a checkbox, a text view and two switches. Callers either inflate through an overload or
 * pass an existing view to bind, and both paths run the same checked lookups in declaration order.
 * A returned binding therefore has every field non-null. A missing child aborts with a
 * NullPointerException naming its resource id, and a root of the wrong type aborts with
 * ClassCastException at construction. No mutable state is kept.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class Adminka2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button adminkaAddAds;

  @NonNull
  public final Button adminkaAddAll;

  @NonNull
  public final Button adminkaAddMegasub;

  @NonNull
  public final Button adminkaDelAds;

  @NonNull
  public final Button adminkaDelAll;

  @NonNull
  public final Button adminkaDelMegasub;

  @NonNull
  public final Button adminkaPrint;

  @NonNull
  public final CheckBox adminkaSubs;

  @NonNull
  public final TextView adminkaText;

  @NonNull
  public final Switch demoSwitchAds;

  @NonNull
  public final Switch demoSwitchAll;

  /**
   * Takes views already validated by bind; being private, it cannot be reached with unchecked
   * arguments from other classes.
   */
  private Adminka2Binding(@NonNull ConstraintLayout rootView, @NonNull Button adminkaAddAds,
      @NonNull Button adminkaAddAll, @NonNull Button adminkaAddMegasub,
      @NonNull Button adminkaDelAds, @NonNull Button adminkaDelAll,
      @NonNull Button adminkaDelMegasub, @NonNull Button adminkaPrint,
      @NonNull CheckBox adminkaSubs, @NonNull TextView adminkaText, @NonNull Switch demoSwitchAds,
      @NonNull Switch demoSwitchAll) {
    this.rootView = rootView;
    this.adminkaAddAds = adminkaAddAds;
    this.adminkaAddAll = adminkaAddAll;
    this.adminkaAddMegasub = adminkaAddMegasub;
    this.adminkaDelAds = adminkaDelAds;
    this.adminkaDelAll = adminkaDelAll;
    this.adminkaDelMegasub = adminkaDelMegasub;
    this.adminkaPrint = adminkaPrint;
    this.adminkaSubs = adminkaSubs;
    this.adminkaText = adminkaText;
    this.demoSwitchAds = demoSwitchAds;
    this.demoSwitchAll = demoSwitchAll;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Adminka2Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, the only combination in which parent may be null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Adminka2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only to build layout params. The manual addView keeps root
    // pointing at the inflated layout, which bind then casts to ConstraintLayout.
    View root = inflater.inflate(R.layout.adminka2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Adminka2Binding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Every failed lookup breaks here. For example, if adminka_print were missing, the six earlier
    // lookups succeed, id holds R.id.adminka_print, the message names that id, and the last four
    // views are never searched.
    missingId: {
      id = R.id.adminka_add_ads;
      Button adminkaAddAds = ViewBindings.findChildViewById(rootView, id);
      if (adminkaAddAds == null) {
        break missingId;
      }

      id = R.id.adminka_add_all;
      Button adminkaAddAll = ViewBindings.findChildViewById(rootView, id);
      if (adminkaAddAll == null) {
        break missingId;
      }

      id = R.id.adminka_add_megasub;
      Button adminkaAddMegasub = ViewBindings.findChildViewById(rootView, id);
      if (adminkaAddMegasub == null) {
        break missingId;
      }

      id = R.id.adminka_del_ads;
      Button adminkaDelAds = ViewBindings.findChildViewById(rootView, id);
      if (adminkaDelAds == null) {
        break missingId;
      }

      id = R.id.adminka_del_all;
      Button adminkaDelAll = ViewBindings.findChildViewById(rootView, id);
      if (adminkaDelAll == null) {
        break missingId;
      }

      id = R.id.adminka_del_megasub;
      Button adminkaDelMegasub = ViewBindings.findChildViewById(rootView, id);
      if (adminkaDelMegasub == null) {
        break missingId;
      }

      id = R.id.adminka_print;
      Button adminkaPrint = ViewBindings.findChildViewById(rootView, id);
      if (adminkaPrint == null) {
        break missingId;
      }

      id = R.id.adminka_subs;
      CheckBox adminkaSubs = ViewBindings.findChildViewById(rootView, id);
      if (adminkaSubs == null) {
        break missingId;
      }

      id = R.id.adminka_text;
      TextView adminkaText = ViewBindings.findChildViewById(rootView, id);
      if (adminkaText == null) {
        break missingId;
      }

      // The two Switch lookups come last, so a missing switch is reported only after all nine
      // earlier views have been found.
      id = R.id.demo_switch_ads;
      Switch demoSwitchAds = ViewBindings.findChildViewById(rootView, id);
      if (demoSwitchAds == null) {
        break missingId;
      }

      id = R.id.demo_switch_all;
      Switch demoSwitchAll = ViewBindings.findChildViewById(rootView, id);
      if (demoSwitchAll == null) {
        break missingId;
      }

      // Arguments follow the constructor's order. Because seven of them share the Button type,
      // swapping two would still compile but would bind the wrong views to the fields.
      return new Adminka2Binding((ConstraintLayout) rootView, adminkaAddAds, adminkaAddAll,
          adminkaAddMegasub, adminkaDelAds, adminkaDelAll, adminkaDelMegasub, adminkaPrint,
          adminkaSubs, adminkaText, demoSwitchAds, demoSwitchAll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // concat appends the resolved name to the fixed prefix, so the message reads the prefix
    // followed by the package-qualified id entry.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
