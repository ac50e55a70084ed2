/*
 * Binds the R.layout.painter screen, a RelativeLayout root holding nine plain Buttons, a
 * DrawingSurface, five ImageButtons and two ColorButtons. DrawingSurface and ColorButton are view
 * types from another package. The inflate overloads inflate the layout and pass the tree to bind.
 * bind resolves all seventeen children in a fixed order, then hands them to the private
 * constructor, which stores them in public final fields. A missing child stops bind at that point
 * with a NullPointerException naming its ID, so a binding is only ever built with every field set.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

import ru.prinoto.stickman.editor2.DrawingSurface;
import ru.prinoto.stickman.editor2.widget2.ColorButton;

public final class PainterBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type is narrowed to RelativeLayout so
   * callers need no cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button copy;

  @NonNull
  public final Button delete;

  @NonNull
  public final Button levelDown;

  @NonNull
  public final Button levelUp;

  @NonNull
  public final Button makechar;

  @NonNull
  public final Button sfApply;

  @NonNull
  public final Button sfCancel;

  @NonNull
  public final Button sfTest;

  @NonNull
  public final Button sfUndo;

  /**
   * Typed as DrawingSurface, so the view with ID surface in the layout must be that class or a
   * subclass. Otherwise the typed lookup in bind fails with a ClassCastException.
   */
  @NonNull
  public final DrawingSurface surface;

  @NonNull
  public final ImageButton toolBezier;

  /**
   * toolFill and toolStroke are ColorButtons, while the other tool fields are ImageButtons. A
   * layout change that swaps these types breaks bind at the lookup.
   */
  @NonNull
  public final ColorButton toolFill;

  @NonNull
  public final ImageButton toolFreehand;

  @NonNull
  public final ImageButton toolOval;

  @NonNull
  public final ImageButton toolRectangle;

  @NonNull
  public final ImageButton toolSel;

  @NonNull
  public final ColorButton toolStroke;

  /**
   * The parameters are positional and many share the Button or ImageButton type. The argument
   * order in bind must match this list exactly: swapping two Button arguments would still compile
   * but store views under the wrong fields.
   */
  private PainterBinding(@NonNull RelativeLayout rootView, @NonNull Button copy,
      @NonNull Button delete, @NonNull Button levelDown, @NonNull Button levelUp,
      @NonNull Button makechar, @NonNull Button sfApply, @NonNull Button sfCancel,
      @NonNull Button sfTest, @NonNull Button sfUndo, @NonNull DrawingSurface surface,
      @NonNull ImageButton toolBezier, @NonNull ColorButton toolFill,
      @NonNull ImageButton toolFreehand, @NonNull ImageButton toolOval,
      @NonNull ImageButton toolRectangle, @NonNull ImageButton toolSel,
      @NonNull ColorButton toolStroke) {
    this.rootView = rootView;
    this.copy = copy;
    this.delete = delete;
    this.levelDown = levelDown;
    this.levelUp = levelUp;
    this.makechar = makechar;
    this.sfApply = sfApply;
    this.sfCancel = sfCancel;
    this.sfTest = sfTest;
    this.sfUndo = sfUndo;
    this.surface = surface;
    this.toolBezier = toolBezier;
    this.toolFill = toolFill;
    this.toolFreehand = toolFreehand;
    this.toolOval = toolOval;
    this.toolRectangle = toolRectangle;
    this.toolSel = toolSel;
    this.toolStroke = toolStroke;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PainterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PainterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so parent only provides layout parameters. When attachToParent is
    // true, the addView below attaches the root and requires a non-null parent.
    View root = inflater.inflate(R.layout.painter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PainterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step assigns id before its lookup, so after any break id names the view that was not
    // found. For example, if copy through sf_undo are present but surface is missing, the loop
    // stops there and the message names surface.
    missingId: {
      id = R.id.copy;
      Button copy = ViewBindings.findChildViewById(rootView, id);
      if (copy == null) {
        break missingId;
      }

      id = R.id.delete;
      Button delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.level_down;
      Button levelDown = ViewBindings.findChildViewById(rootView, id);
      if (levelDown == null) {
        break missingId;
      }

      id = R.id.level_up;
      Button levelUp = ViewBindings.findChildViewById(rootView, id);
      if (levelUp == null) {
        break missingId;
      }

      id = R.id.makechar;
      Button makechar = ViewBindings.findChildViewById(rootView, id);
      if (makechar == null) {
        break missingId;
      }

      id = R.id.sf_apply;
      Button sfApply = ViewBindings.findChildViewById(rootView, id);
      if (sfApply == null) {
        break missingId;
      }

      id = R.id.sf_cancel;
      Button sfCancel = ViewBindings.findChildViewById(rootView, id);
      if (sfCancel == null) {
        break missingId;
      }

      id = R.id.sf_test;
      Button sfTest = ViewBindings.findChildViewById(rootView, id);
      if (sfTest == null) {
        break missingId;
      }

      id = R.id.sf_undo;
      Button sfUndo = ViewBindings.findChildViewById(rootView, id);
      if (sfUndo == null) {
        break missingId;
      }

      id = R.id.surface;
      // findChildViewById returns whatever type the variable declares, so the cast to
      // DrawingSurface happens at this assignment. A view of the wrong class throws
      // ClassCastException rather than taking the missing-ID path.
      DrawingSurface surface = ViewBindings.findChildViewById(rootView, id);
      if (surface == null) {
        break missingId;
      }

      id = R.id.tool_bezier;
      ImageButton toolBezier = ViewBindings.findChildViewById(rootView, id);
      if (toolBezier == null) {
        break missingId;
      }

      id = R.id.tool_fill;
      ColorButton toolFill = ViewBindings.findChildViewById(rootView, id);
      if (toolFill == null) {
        break missingId;
      }

      id = R.id.tool_freehand;
      ImageButton toolFreehand = ViewBindings.findChildViewById(rootView, id);
      if (toolFreehand == null) {
        break missingId;
      }

      id = R.id.tool_oval;
      ImageButton toolOval = ViewBindings.findChildViewById(rootView, id);
      if (toolOval == null) {
        break missingId;
      }

      id = R.id.tool_rectangle;
      ImageButton toolRectangle = ViewBindings.findChildViewById(rootView, id);
      if (toolRectangle == null) {
        break missingId;
      }

      id = R.id.tool_sel;
      ImageButton toolSel = ViewBindings.findChildViewById(rootView, id);
      if (toolSel == null) {
        break missingId;
      }

      id = R.id.tool_stroke;
      ColorButton toolStroke = ViewBindings.findChildViewById(rootView, id);
      if (toolStroke == null) {
        break missingId;
      }

      // Only reached when all seventeen lookups returned non-null. The root must be a
      // RelativeLayout or the cast throws.
      return new PainterBinding((RelativeLayout) rootView, copy, delete, levelDown, levelUp,
          makechar, sfApply, sfCancel, sfTest, sfUndo, surface, toolBezier, toolFill,
          toolFreehand, toolOval, toolRectangle, toolSel, toolStroke);
    }
    // getResourceName converts the numeric ID into its package-qualified resource name, so the
    // message points at the layout entry instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
