/*
 * Inflates the frag_lay_unit layout and keeps typed, non-null references to its action buttons,
 * opacity seek bar, states list, caption, thumbnail and two ContextPanelLayout panels, so callers
 * avoid repeated lookups. Both inflate overloads build the view tree and pass its root to bind.
 * bind resolves each id in a fixed order and hands the results to the private constructor. The
 * root view itself serves as unitPropsFlipper, so that field and getRoot() return the same object.
 * All fields are final and set once per binding.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

import ru.prinoto.stickman.widgets.ContextPanelLayout;
import ru.prinoto.stickman.widgets.VerticalSeekBar;

public final class FragLayUnitBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot(), which returns it as a FrameLayout; it is the
   * same object as unitPropsFlipper.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button propAdvanced;

  @NonNull
  public final Button propClip;

  @NonNull
  public final Button propCopy;

  @NonNull
  public final Button propDelete;

  @NonNull
  public final Button propDetach;

  @NonNull
  public final Button propEditCustom;

  @NonNull
  public final Button propFace;

  @NonNull
  public final Button propFlip;

  @NonNull
  public final Button propLock;

  @NonNull
  public final VerticalSeekBar propOpacityBar;

  @NonNull
  public final Button propRearrangeDown;

  @NonNull
  public final Button propRearrangeUp;

  @NonNull
  public final Button propSetMask;

  @NonNull
  public final Button propSetOpacity;

  @NonNull
  public final Button propSetStates;

  @NonNull
  public final Button propSetText;

  @NonNull
  public final ListView propStatesList;

  @NonNull
  public final Button propTween;

  @NonNull
  public final TextView unitPropsCaption;

  /**
   * Not a child lookup: bind assigns the root view here, because the root carries this id.
   */
  @NonNull
  public final FrameLayout unitPropsFlipper;

  @NonNull
  public final ContextPanelLayout unitPropsOpacityLay;

  @NonNull
  public final Button unitPropsOpacityOk;

  @NonNull
  public final ContextPanelLayout unitPropsStatesLay;

  @NonNull
  public final ImageButton unitPropsStatesOk;

  @NonNull
  public final ImageButton unitPropsThumb;

  /**
   * Private, so only bind creates instances, and bind calls it only after every lookup has
   * returned a non-null view.
   */
  private FragLayUnitBinding(@NonNull FrameLayout rootView, @NonNull Button propAdvanced,
      @NonNull Button propClip, @NonNull Button propCopy, @NonNull Button propDelete,
      @NonNull Button propDetach, @NonNull Button propEditCustom, @NonNull Button propFace,
      @NonNull Button propFlip, @NonNull Button propLock, @NonNull VerticalSeekBar propOpacityBar,
      @NonNull Button propRearrangeDown, @NonNull Button propRearrangeUp,
      @NonNull Button propSetMask, @NonNull Button propSetOpacity, @NonNull Button propSetStates,
      @NonNull Button propSetText, @NonNull ListView propStatesList, @NonNull Button propTween,
      @NonNull TextView unitPropsCaption, @NonNull FrameLayout unitPropsFlipper,
      @NonNull ContextPanelLayout unitPropsOpacityLay, @NonNull Button unitPropsOpacityOk,
      @NonNull ContextPanelLayout unitPropsStatesLay, @NonNull ImageButton unitPropsStatesOk,
      @NonNull ImageButton unitPropsThumb) {
    this.rootView = rootView;
    this.propAdvanced = propAdvanced;
    this.propClip = propClip;
    this.propCopy = propCopy;
    this.propDelete = propDelete;
    this.propDetach = propDetach;
    this.propEditCustom = propEditCustom;
    this.propFace = propFace;
    this.propFlip = propFlip;
    this.propLock = propLock;
    this.propOpacityBar = propOpacityBar;
    this.propRearrangeDown = propRearrangeDown;
    this.propRearrangeUp = propRearrangeUp;
    this.propSetMask = propSetMask;
    this.propSetOpacity = propSetOpacity;
    this.propSetStates = propSetStates;
    this.propSetText = propSetText;
    this.propStatesList = propStatesList;
    this.propTween = propTween;
    this.unitPropsCaption = unitPropsCaption;
    this.unitPropsFlipper = unitPropsFlipper;
    this.unitPropsOpacityLay = unitPropsOpacityLay;
    this.unitPropsOpacityOk = unitPropsOpacityOk;
    this.unitPropsStatesLay = unitPropsStatesLay;
    this.unitPropsStatesOk = unitPropsStatesOk;
    this.unitPropsThumb = unitPropsThumb;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the layout_* attributes on the XML root are not resolved against any
   * container; the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static FragLayUnitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragLayUnitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to LayoutInflater, so it returns the layout's own root rather than the
    // parent; bind needs that root to find the ids and to cast it to FrameLayout.
    View root = inflater.inflate(R.layout.frag_lay_unit, parent, false);
    // A true flag requires a non-null parent; with a null parent, addView throws
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree that contains these ids, not only one from inflate; the root must be a
   * FrameLayout or the casts below throw ClassCastException.
   */
  @NonNull
  public static FragLayUnitBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Any failed lookup breaks out of this labelled block with id still holding the missing id,
    // which skips construction and falls through to the throw below.
    missingId: {
      id = R.id.prop_advanced;
      // The generic result is cast at assignment, so a view with this id but of another type
      // throws ClassCastException instead of returning null.
      Button propAdvanced = ViewBindings.findChildViewById(rootView, id);
      if (propAdvanced == null) {
        break missingId;
      }

      id = R.id.prop_clip;
      Button propClip = ViewBindings.findChildViewById(rootView, id);
      if (propClip == null) {
        break missingId;
      }

      id = R.id.prop_copy;
      Button propCopy = ViewBindings.findChildViewById(rootView, id);
      if (propCopy == null) {
        break missingId;
      }

      id = R.id.prop_delete;
      Button propDelete = ViewBindings.findChildViewById(rootView, id);
      if (propDelete == null) {
        break missingId;
      }

      id = R.id.prop_detach;
      Button propDetach = ViewBindings.findChildViewById(rootView, id);
      if (propDetach == null) {
        break missingId;
      }

      id = R.id.prop_edit_custom;
      Button propEditCustom = ViewBindings.findChildViewById(rootView, id);
      if (propEditCustom == null) {
        break missingId;
      }

      id = R.id.prop_face;
      Button propFace = ViewBindings.findChildViewById(rootView, id);
      if (propFace == null) {
        break missingId;
      }

      id = R.id.prop_flip;
      Button propFlip = ViewBindings.findChildViewById(rootView, id);
      if (propFlip == null) {
        break missingId;
      }

      id = R.id.prop_lock;
      Button propLock = ViewBindings.findChildViewById(rootView, id);
      if (propLock == null) {
        break missingId;
      }

      id = R.id.prop_opacity_bar;
      VerticalSeekBar propOpacityBar = ViewBindings.findChildViewById(rootView, id);
      if (propOpacityBar == null) {
        break missingId;
      }

      id = R.id.prop_rearrange_down;
      Button propRearrangeDown = ViewBindings.findChildViewById(rootView, id);
      if (propRearrangeDown == null) {
        break missingId;
      }

      id = R.id.prop_rearrange_up;
      Button propRearrangeUp = ViewBindings.findChildViewById(rootView, id);
      if (propRearrangeUp == null) {
        break missingId;
      }

      id = R.id.prop_set_mask;
      Button propSetMask = ViewBindings.findChildViewById(rootView, id);
      if (propSetMask == null) {
        break missingId;
      }

      id = R.id.prop_set_opacity;
      Button propSetOpacity = ViewBindings.findChildViewById(rootView, id);
      if (propSetOpacity == null) {
        break missingId;
      }

      id = R.id.prop_set_states;
      Button propSetStates = ViewBindings.findChildViewById(rootView, id);
      if (propSetStates == null) {
        break missingId;
      }

      id = R.id.prop_set_text;
      Button propSetText = ViewBindings.findChildViewById(rootView, id);
      if (propSetText == null) {
        break missingId;
      }

      id = R.id.prop_states_list;
      ListView propStatesList = ViewBindings.findChildViewById(rootView, id);
      if (propStatesList == null) {
        break missingId;
      }

      id = R.id.prop_tween;
      Button propTween = ViewBindings.findChildViewById(rootView, id);
      if (propTween == null) {
        break missingId;
      }

      id = R.id.unit_props_caption;
      TextView unitPropsCaption = ViewBindings.findChildViewById(rootView, id);
      if (unitPropsCaption == null) {
        break missingId;
      }

      // Taken from the root without a search; if the root is not a FrameLayout, this cast throws
      // ClassCastException before the remaining lookups run.
      FrameLayout unitPropsFlipper = (FrameLayout) rootView;

      id = R.id.unit_props_opacity_lay;
      ContextPanelLayout unitPropsOpacityLay = ViewBindings.findChildViewById(rootView, id);
      if (unitPropsOpacityLay == null) {
        break missingId;
      }

      id = R.id.unit_props_opacity_ok;
      Button unitPropsOpacityOk = ViewBindings.findChildViewById(rootView, id);
      if (unitPropsOpacityOk == null) {
        break missingId;
      }

      id = R.id.unit_props_states_lay;
      ContextPanelLayout unitPropsStatesLay = ViewBindings.findChildViewById(rootView, id);
      if (unitPropsStatesLay == null) {
        break missingId;
      }

      id = R.id.unit_props_states_ok;
      ImageButton unitPropsStatesOk = ViewBindings.findChildViewById(rootView, id);
      if (unitPropsStatesOk == null) {
        break missingId;
      }

      id = R.id.unit_props_thumb;
      ImageButton unitPropsThumb = ViewBindings.findChildViewById(rootView, id);
      if (unitPropsThumb == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded, so all constructor arguments are non-null.
      return new FragLayUnitBinding((FrameLayout) rootView, propAdvanced, propClip, propCopy,
          propDelete, propDetach, propEditCustom, propFace, propFlip, propLock, propOpacityBar,
          propRearrangeDown, propRearrangeUp, propSetMask, propSetOpacity, propSetStates,
          propSetText, propStatesList, propTween, unitPropsCaption, unitPropsFlipper,
          unitPropsOpacityLay, unitPropsOpacityOk, unitPropsStatesLay, unitPropsStatesOk,
          unitPropsThumb);
    }
    // getResourceName turns the numeric id into package:type/entry form; for example, a missing
    // prop_clip gives a name ending in id/prop_clip.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id in lookup order is reported, because later ids are never checked
    // once the block breaks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
