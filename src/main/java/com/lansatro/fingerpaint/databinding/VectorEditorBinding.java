/*
 * Binds the vector_editor layout to typed fields. inflate builds the view tree and hands its root
 * to bind. bind looks up five required child views by id and wraps them with the root in a new
 * instance. If any child is absent, bind throws and names the missing resource.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

import ru.prinoto.stickman.editor2.DrawingSurface;
import ru.prinoto.stickman.editor2.widget2.MainTools;
import ru.prinoto.stickman.editor2.widget2.SideShapeTools;

public final class VectorEditorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button sfTest;

  @NonNull
  public final MainTools sideMainTools;

  @NonNull
  public final SideShapeTools sideShapeTools;

  @NonNull
  public final DrawingSurface surface;

  @NonNull
  public final LinearLayout toolsPanel;

  /**
   * Private, so every instance comes through bind, which has already checked that none of the
   * views is null.
   */
  private VectorEditorBinding(@NonNull RelativeLayout rootView, @NonNull Button sfTest,
      @NonNull MainTools sideMainTools, @NonNull SideShapeTools sideShapeTools,
      @NonNull DrawingSurface surface, @NonNull LinearLayout toolsPanel) {
    this.rootView = rootView;
    this.sfTest = sfTest;
    this.sideMainTools = sideMainTools;
    this.sideShapeTools = sideShapeTools;
    this.surface = surface;
    this.toolsPanel = toolsPanel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VectorEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VectorEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added by hand, so the returned root is the inflated view
    // rather than the parent. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.vector_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VectorEditorBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a failure can report which view is missing.
    int id;
    // Any failed lookup breaks out of this labeled block, skipping the constructor, with id still
    // holding the view that failed. Reaching the return means all five views were found.
    missingId: {
      id = R.id.sf_test;
      Button sfTest = ViewBindings.findChildViewById(rootView, id);
      if (sfTest == null) {
        break missingId;
      }

      id = R.id.side_main_tools;
      MainTools sideMainTools = ViewBindings.findChildViewById(rootView, id);
      if (sideMainTools == null) {
        break missingId;
      }

      id = R.id.side_shape_tools;
      SideShapeTools sideShapeTools = ViewBindings.findChildViewById(rootView, id);
      if (sideShapeTools == null) {
        break missingId;
      }

      id = R.id.surface;
      DrawingSurface surface = ViewBindings.findChildViewById(rootView, id);
      if (surface == null) {
        break missingId;
      }

      id = R.id.tools_panel;
      LinearLayout toolsPanel = ViewBindings.findChildViewById(rootView, id);
      if (toolsPanel == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a RelativeLayout; any other root type
      // throws ClassCastException.
      return new VectorEditorBinding((RelativeLayout) rootView, sfTest, sideMainTools,
          sideShapeTools, surface, toolsPanel);
    }
    // For example, if surface is missing, id is still R.id.surface, and the message ends with its
    // full name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
