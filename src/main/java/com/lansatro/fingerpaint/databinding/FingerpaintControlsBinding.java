/*
 * Gives typed access to the tool buttons and containers of the fingerpaint controls layout.
 * inflate builds R.layout.fingerpaint_controls and passes it to bind. bind fetches sixteen
 * children by id, in the order the fields are declared, and stops at the first absent one with a
 * NullPointerException naming that id. The buttons are of two kinds, ImageButton and
 * ToolStringButton. Each view in the layout must match the declared type of its field, or the
 * assignment in bind throws ClassCastException. The finished holder keeps all its references, root
 * included, unchanged.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

import ru.prinoto.stickman.editor2.fingerpaint.ControlsWidget.ToolStringButton;

public final class FingerpaintControlsBinding implements ViewBinding {
  /**
   * Root of the tree. bind casts it to RelativeLayout when building the holder.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Containers found below the root alongside the buttons, not the root itself.
   */
  @NonNull
  public final LinearLayout controlsRaster;

  /**
   * One of four plain ImageButtons; the rest of the tool buttons use the ToolStringButton type
   * nested in ControlsWidget.
   */
  @NonNull
  public final ImageButton doCreateItem;

  /**
   * ToolStringButton fields must map to views of exactly that nested class in the layout. A plain
   * ImageButton under the same id would fail the cast in bind.
   */
  @NonNull
  public final ToolStringButton rasterBg;

  @NonNull
  public final ToolStringButton rasterBrush;

  @NonNull
  public final ToolStringButton rasterCircle;

  @NonNull
  public final ToolStringButton rasterCpicker;

  @NonNull
  public final ToolStringButton rasterCut;

  /**
   * Declared as ImageButton, like rasterMove and rasterUndo, so code that expects ToolStringButton
   * behaviour cannot use these fields.
   */
  @NonNull
  public final ImageButton rasterErase;

  @NonNull
  public final ToolStringButton rasterEraseAll;

  @NonNull
  public final ToolStringButton rasterFill;

  @NonNull
  public final ToolStringButton rasterLine;

  @NonNull
  public final ImageButton rasterMove;

  @NonNull
  public final ToolStringButton rasterSquare;

  @NonNull
  public final ToolStringButton rasterTempEditor;

  @NonNull
  public final ImageButton rasterUndo;

  @NonNull
  public final LinearLayout toolsString;

  /**
   * Private. Only bind calls it, with all sixteen children already checked for null.
   */
  private FingerpaintControlsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout controlsRaster, @NonNull ImageButton doCreateItem,
      @NonNull ToolStringButton rasterBg, @NonNull ToolStringButton rasterBrush,
      @NonNull ToolStringButton rasterCircle, @NonNull ToolStringButton rasterCpicker,
      @NonNull ToolStringButton rasterCut, @NonNull ImageButton rasterErase,
      @NonNull ToolStringButton rasterEraseAll, @NonNull ToolStringButton rasterFill,
      @NonNull ToolStringButton rasterLine, @NonNull ImageButton rasterMove,
      @NonNull ToolStringButton rasterSquare, @NonNull ToolStringButton rasterTempEditor,
      @NonNull ImageButton rasterUndo, @NonNull LinearLayout toolsString) {
    this.rootView = rootView;
    this.controlsRaster = controlsRaster;
    this.doCreateItem = doCreateItem;
    this.rasterBg = rasterBg;
    this.rasterBrush = rasterBrush;
    this.rasterCircle = rasterCircle;
    this.rasterCpicker = rasterCpicker;
    this.rasterCut = rasterCut;
    this.rasterErase = rasterErase;
    this.rasterEraseAll = rasterEraseAll;
    this.rasterFill = rasterFill;
    this.rasterLine = rasterLine;
    this.rasterMove = rasterMove;
    this.rasterSquare = rasterSquare;
    this.rasterTempEditor = rasterTempEditor;
    this.rasterUndo = rasterUndo;
    this.toolsString = toolsString;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FingerpaintControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FingerpaintControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here. The parent only shapes the layout params, and addView below does
    // the attaching, exactly once.
    View root = inflater.inflate(R.layout.fingerpaint_controls, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FingerpaintControlsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The first failure ends the block. If raster_fill and raster_undo were both absent, id
      // would be R.id.raster_fill when the block breaks, because the lookups after it never run.
      id = R.id.controls_raster;
      LinearLayout controlsRaster = ViewBindings.findChildViewById(rootView, id);
      if (controlsRaster == null) {
        break missingId;
      }

      id = R.id.do_create_item;
      ImageButton doCreateItem = ViewBindings.findChildViewById(rootView, id);
      if (doCreateItem == null) {
        break missingId;
      }

      id = R.id.raster_bg;
      ToolStringButton rasterBg = ViewBindings.findChildViewById(rootView, id);
      if (rasterBg == null) {
        break missingId;
      }

      id = R.id.raster_brush;
      ToolStringButton rasterBrush = ViewBindings.findChildViewById(rootView, id);
      if (rasterBrush == null) {
        break missingId;
      }

      id = R.id.raster_circle;
      ToolStringButton rasterCircle = ViewBindings.findChildViewById(rootView, id);
      if (rasterCircle == null) {
        break missingId;
      }

      id = R.id.raster_cpicker;
      ToolStringButton rasterCpicker = ViewBindings.findChildViewById(rootView, id);
      if (rasterCpicker == null) {
        break missingId;
      }

      id = R.id.raster_cut;
      ToolStringButton rasterCut = ViewBindings.findChildViewById(rootView, id);
      if (rasterCut == null) {
        break missingId;
      }

      id = R.id.raster_erase;
      ImageButton rasterErase = ViewBindings.findChildViewById(rootView, id);
      if (rasterErase == null) {
        break missingId;
      }

      id = R.id.raster_erase_all;
      ToolStringButton rasterEraseAll = ViewBindings.findChildViewById(rootView, id);
      if (rasterEraseAll == null) {
        break missingId;
      }

      id = R.id.raster_fill;
      ToolStringButton rasterFill = ViewBindings.findChildViewById(rootView, id);
      if (rasterFill == null) {
        break missingId;
      }

      id = R.id.raster_line;
      ToolStringButton rasterLine = ViewBindings.findChildViewById(rootView, id);
      if (rasterLine == null) {
        break missingId;
      }

      id = R.id.raster_move;
      ImageButton rasterMove = ViewBindings.findChildViewById(rootView, id);
      if (rasterMove == null) {
        break missingId;
      }

      id = R.id.raster_square;
      ToolStringButton rasterSquare = ViewBindings.findChildViewById(rootView, id);
      if (rasterSquare == null) {
        break missingId;
      }

      id = R.id.raster_temp_editor;
      ToolStringButton rasterTempEditor = ViewBindings.findChildViewById(rootView, id);
      if (rasterTempEditor == null) {
        break missingId;
      }

      id = R.id.raster_undo;
      ImageButton rasterUndo = ViewBindings.findChildViewById(rootView, id);
      if (rasterUndo == null) {
        break missingId;
      }

      id = R.id.tools_string;
      LinearLayout toolsString = ViewBindings.findChildViewById(rootView, id);
      if (toolsString == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups return non-null. The root cast throws
      // ClassCastException if the root is not a RelativeLayout.
      return new FingerpaintControlsBinding((RelativeLayout) rootView, controlsRaster, doCreateItem,
          rasterBg, rasterBrush, rasterCircle, rasterCpicker, rasterCut, rasterErase, rasterEraseAll,
          rasterFill, rasterLine, rasterMove, rasterSquare, rasterTempEditor, rasterUndo,
          toolsString);
    }
    // Turns the failed id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
