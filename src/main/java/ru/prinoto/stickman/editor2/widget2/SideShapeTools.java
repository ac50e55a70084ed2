/*
 * Side panel of shape-editing buttons that act on the shape currently selected through
 * ToolsManager. Every click goes through onClick, which dispatches on the view id to layer
 * reordering, edit-tool switching, copy, delete, smudge, the fill/stroke color panel or slicing,
 * and then always posts a ModelUpdated event. Operations that change the drawing first record an
 * undo step in CommandsManager. The embedded SideColorTools panel is toggled per mode, and
 * updateWidgets reflects its visibility and mode back into the activated state of the fill and
 * stroke buttons.
 */
package ru.prinoto.stickman.editor2.widget2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.lansatro.fingerpaint.R;

import java.util.List;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.events.ModelUpdated;
import ru.prinoto.stickman.editor2.tools.SmudgeTool;
import ru.prinoto.stickman.editor2.tools.ToolsManager;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;
import ru.prinoto.stickman.editor2.tools.shapes.Cross;
import ru.prinoto.stickman.editor2.tools.shapes.Intersections;
import ru.prinoto.stickman.editor2.tools.shapes.Slices;
import ru.prinoto.stickman.editor2.vector.CommandsManager;

public class SideShapeTools extends FrameLayout implements View.OnClickListener {

  private static final String TAG = "st.tools";
  private ImageButton mLevelUp;
  private ImageButton mLevelDown;
  private ImageButton mEdit;
  private ImageButton mOpen;
  private ImageButton mStrokeColor;

  private View mPrimaryPanel;

  private View mSecondaryPanel;

  private ImageButton mDelete;
  private ImageButton mFillColor;
  private Button mSlice;

  public SideColorTools mSideColorTools;
  private ImageButton mCopy;
  private Button mSmudge;

  private ImageButton mMainLid;

  /**
   * Reads the selection on every call, so each use in onClick sees the current ToolsManager state,
   * including after a tool switch in the same click.
   */
  private BezierCommand selected() {
    return ToolsManager.selectedBC();
  }

  public SideShapeTools(Context context) {
    super(context);
    initView();
  }

  public SideShapeTools(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  private void initView() {
    inflate(getContext(), R.layout.side_shape_tool, this);

    mLevelUp = (ImageButton) findViewById(R.id.level_up);
    mLevelDown = (ImageButton) findViewById(R.id.level_down);
    mEdit = (ImageButton) findViewById(R.id.edit);
    mCopy = (ImageButton) findViewById(R.id.copy);
    mDelete = (ImageButton) findViewById(R.id.delete);
    mFillColor = (ImageButton) findViewById(R.id.fill_color);
    mSlice = (Button) findViewById(R.id.slice);
    mSmudge = (Button) findViewById(R.id.smudge);

    mPrimaryPanel = findViewById(R.id.side_shape_tools_primary);

    mOpen = (ImageButton) findViewById(R.id.side_shape_tools_open);
    mMainLid = (ImageButton) findViewById(R.id.lid1);

    mStrokeColor = (ImageButton) findViewById(R.id.stroke_color);
    mSideColorTools = (SideColorTools) findViewById(R.id.side_color_tools);
    // Gives the color panel a back reference to this panel.
    mSideColorTools.mHost = this;

    // All these buttons route to the single onClick; a button left out of this array would do
    // nothing when pressed.
    for (View v : new View[] {
            mLevelUp, mLevelDown, mEdit, mCopy, mDelete, mFillColor, mStrokeColor,
            mMainLid, mOpen, mSlice, mSmudge }) {
      v.setOnClickListener(this);
    }

  }

  public void updateWidgets() {
    // Level buttons are refreshed only while a shape is selected; without one they keep whatever
    // enabled state they last had.
    if (selected() != null) {
      // has shape selected
      mLevelDown.setEnabled(CommandsManager.sInstance.canGoDown(selected()));
      mLevelUp.setEnabled(CommandsManager.sInstance.canGoUp(selected()));
    }
    // Activated only while the color panel is visible in the matching mode, so at most one of fill
    // and stroke is lit at a time.
    mFillColor.setActivated(mSideColorTools.getVisibility() == VISIBLE
            && mSideColorTools.getMode() == SideColorTools.MODE.FILL);
    mStrokeColor.setActivated(mSideColorTools.getVisibility() == VISIBLE
            && mSideColorTools.getMode() == SideColorTools.MODE.STROKE);
    mEdit.setActivated(ToolsManager.is(ToolsManager.TOOL.BEZIER));
    mSmudge.setActivated(ToolsManager.is(ToolsManager.TOOL.SMUDGE));
  }

  @Override
  public void onClick(View v) {
    final CommandsManager commandsManager = CommandsManager.sInstance;
    final int id = v.getId();
    // The open button works with or without a selection; every other button except the lid needs a
    // selected shape.
    if (id == R.id.side_shape_tools_open) {
      show();
    } else if (selected() != null) {
      if (id == R.id.level_up) {
        // The undo step is recorded before the change, so undo restores the layer order as it was
        // before this click.
        commitUndo();
        commandsManager.goUp(selected());
      } else if (id == R.id.level_down) {
        commitUndo();
        commandsManager.goDown(selected());
      } else if (id == R.id.edit) {
        BezierCommand c = selected();
        // Toggles the tool: with the Bezier tool already active, pressing edit switches back to
        // the selector, otherwise to Bezier; either way the selected command is handed to the new
        // tool and the button states are refreshed.
        if (ToolsManager.is(ToolsManager.TOOL.BEZIER)) {
          ToolsManager.setTool(ToolsManager.TOOL.SELECTOR).startEditCommand(c);
          updateWidgets();
        } else {
          ToolsManager.setTool(ToolsManager.TOOL.BEZIER).startEditCommand(c);
          updateWidgets();
        }
      } else if (id == R.id.delete) {
        commitUndo();
        // Delete and copy use the command held by the current tool, not the value returned by
        // selected().
        commandsManager.deleteCommand(ToolsManager.getCurrentTool().mCommand);
      } else if (id == R.id.copy) {
        commitUndo();
        BezierCommand newer = commandsManager.copyCurrent(ToolsManager.getCurrentTool().mCommand);
        // The copy becomes the command of the freshly set selector tool.
        ToolsManager.setTool(ToolsManager.TOOL.SELECTOR).mCommand = newer;
      } else if (id == R.id.fill_color) {
        boolean on = flipColorTools(SideColorTools.MODE.FILL);
        if (on) {
          mSideColorTools.updateWidgets();
        }
      } else if (id == R.id.stroke_color) {
        boolean on = flipColorTools(SideColorTools.MODE.STROKE);
        if (on) {
          mSideColorTools.updateWidgets();
        }
      } else if (id == R.id.slice) {
        BezierCommand slice = selected();
        if (slice != null) {
          // The target is the command directly below the slicing curve; an open target is only
          // logged here, with no toast.
          if (commandsManager.canGoDown(slice)) {
            BezierCommand down = (BezierCommand) commandsManager.below(slice);
            if (!down.mCurve.isClosed()) {
              Log.d(TAG, "Target curve not closed");
            } else {
              slice(slice, down);
            }
          } else {
            Log.w(TAG, "No commands below");
          }
        }
      } else if (id == R.id.smudge) {
        BezierCommand command = selected();
        SmudgeTool t = (SmudgeTool) ToolsManager.setTool(ToolsManager.TOOL.SMUDGE);
        t.startEditCommand(command);
        updateWidgets();
      }
    } else {
      // The lid is handled only when nothing is selected; with a selection its id matches none of
      // the branches above.
      if (id == R.id.lid1) {
        hide();
      }
    }
    // Posted after every click, including clicks that changed nothing.
    EventBus.getDefault().post(new ModelUpdated(true));
  }

  /**
   * Validates in this order: slice curve open, no self-intersections within a 0.5 tolerance,
   * target closed, both ends of the slice outside the target. Each failure shows a toast and
   * returns before any undo step or deletion. On success both input commands are replaced by the
   * pieces Slices.slice returns, each committed as a new BezierCommand.
   */
  private void slice(BezierCommand slice, BezierCommand targetCommand) {
    // Throws NullPointerException when the slice curve has no first or last point.
    Preconditions.checkNotNull(slice.mCurve.getFirstPoint());
    Preconditions.checkNotNull(slice.mCurve.getLastPoint());

    if (slice.mCurve.isClosed()) {
      // a closed curve can't be used as a slice
      Toast.makeText(getContext(), "Use open shape for slice", Toast.LENGTH_LONG).show();
      return;
    } else {
      if (Intersections.selfIntersect(slice.mCurve, 0.5f)) {
        Toast.makeText(getContext(), "Use curve without self-intersections to slice", Toast.LENGTH_LONG).show();
        return;
      }
    }

    if (!targetCommand.mCurve.isClosed()) {
      // target can't be sliced
      Toast.makeText(getContext(), "Can't slice an open shape", Toast.LENGTH_LONG).show();
      return;
    }

    // check if slice starts and end outside the target
    if (Intersections.inside(targetCommand.mCurve, slice.mCurve.getFirstPoint()) ||
            Intersections.inside(targetCommand.mCurve, slice.mCurve.getLastPoint())) {
      Toast.makeText(getContext(), "Slice curve should start and end outside of target shape", Toast.LENGTH_LONG).show();
      return;
    }


    List<Cross> crossings = Intersections.intersections(slice.mCurve, targetCommand.mCurve, 0.5f);
    List<BezierCurve> bcurves = Slices.slice(slice.mCurve, targetCommand.mCurve, crossings);

    // A single undo step covers deleting both inputs and adding all the pieces.
    commitUndo();
    CommandsManager.sInstance.deleteCommand(targetCommand);
    CommandsManager.sInstance.deleteCommand(slice);

    Log.d(TAG, "Sliced count: " + bcurves.size());
    for (BezierCurve bc : bcurves) {
      bc.updatePath(true);
      BezierCommand c = new BezierCommand(bc);
      CommandsManager.sInstance.commitCommand(c);
    }
  }


  /**
   * Show/hide color buttons fill/stroke. If one already shown and need to be shown again, it'll
   * get hidden.
   */
  private boolean flipColorTools(SideColorTools.MODE mode) {
    // Example: panel visible in FILL mode and fill pressed, so hide is true, the panel hides and
    // false is returned; stroke pressed instead, so the mode becomes STROKE, the panel shows and
    // true is returned. The mode is set even when hiding.
    boolean hide = (mSideColorTools.getVisibility() == VISIBLE
            && mode == mSideColorTools.getMode());
    mSideColorTools.setMode(mode);
    if (hide) {
      mSideColorTools.hide();
      return false;
    } else {
      mSideColorTools.show();
      return true;
    }
  }

  private void commitUndo() {
    CommandsManager.sInstance.commitToUndoManager();
  }

  /**
   * The lid is hidden while the panel is enabled and shown while it is disabled; button states are
   * refreshed first.
   */
  public void enablePanel(boolean enabled) {
    updateWidgets();
    mMainLid.setVisibility(enabled ? GONE : VISIBLE);
    mSideColorTools.setEnabled(enabled);
  }

  /**
   * The primary panel and the open button are kept in opposite visibility, and the color panel
   * follows the primary panel.
   */
  public void show() {
    mPrimaryPanel.setVisibility(VISIBLE);
    mOpen.setVisibility(GONE);
    mSideColorTools.show();
  }

  public void hide() {
    mPrimaryPanel.setVisibility(GONE);
    mOpen.setVisibility(VISIBLE);
    mSideColorTools.hide();
  }

}
