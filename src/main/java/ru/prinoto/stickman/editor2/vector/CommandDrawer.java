/*
 * Renders the command stack to a target canvas through two reusable screen-sized bitmaps. Commands
 * below the current tool's own command are painted onto the primary bitmap, the tool then draws
 * its shape straight onto the target, and commands above it go onto the secondary bitmap, which
 * lands on top. When the tool has no command in the stack, everything is painted onto the primary
 * bitmap only. initialiseNewBitmaps must run before any drawing, since every path reads
 * mPrimaryBitmap.
 */
package ru.prinoto.stickman.editor2.vector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.lansatro.commons.utils.ScrProps;

import ru.prinoto.stickman.editor2.commands.BaseCommand;
import ru.prinoto.stickman.editor2.tools.ToolsManager;

public class CommandDrawer {

    public Bitmap mPrimaryBitmap;
    public Bitmap mSecondaryBitmap;
    /**
     * Red text at size 18, used to print each command's stack index at its centre while drawing.
     */
    private Paint mDebugPaint = new Paint();
    private Paint mOpsPaint = new Paint();
    /**
     * One canvas is reused for all offscreen drawing; setBitmap retargets it at the primary or
     * secondary bitmap before each pass.
     */
    private Canvas mWorkingBitmapCanvas = new Canvas();

    public CommandDrawer() {
        mDebugPaint.setColor(Color.RED);
        mDebugPaint.setTextSize(18);
    }

    /**
     * Creates primary and secondary bitmaps for commands drawing
     */
    void initialiseNewBitmaps() {
        mPrimaryBitmap = Bitmap.createBitmap(ScrProps.screenWidth, ScrProps.screenHeight, Bitmap.Config.ARGB_8888);
        // The secondary bitmap is a mutable copy of the primary one, so both share the screen size
        // and config.
        mSecondaryBitmap = mPrimaryBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    void resetBitmaps() {
        mPrimaryBitmap.eraseColor(Color.TRANSPARENT);
        mSecondaryBitmap.eraseColor(Color.TRANSPARENT);
    }

    /**
     * Draws the background's initial bitmap, if there is one, onto the primary bitmap.
     */
    private void drawInitialBitmapIfNeeded(CommandsManager cmanager) {
        Bitmap initialBitmap = cmanager.getState().mBackground == null ? null
                : cmanager.getState().mBackground.mInitialBitmap;
        if (initialBitmap != null) {
            mWorkingBitmapCanvas.setBitmap(mPrimaryBitmap);
            mWorkingBitmapCanvas.drawBitmap(initialBitmap, 0, 0, mOpsPaint);
        }
    }

    /**
     * Draws all the visible commands onto the primary bitmap and then onto the target canvas.
     */
    public void drawCommandsOnly(CommandsManager cmanager, Canvas targetCanvas) {
        // Commands are painted over whatever the primary bitmap already holds; it is cleared only
        // by resetBitmaps, or by draw() when some command has opacity.
        drawInitialBitmapIfNeeded(cmanager);

        mOpsPaint.setColor(cmanager.getState().getFillColor());
        // Fills the target with the background fill colour first, so the primary bitmap is
        // composited over it.
        targetCanvas.drawRect(0, 0, mPrimaryBitmap.getWidth(), mPrimaryBitmap.getHeight(), mOpsPaint);

        if (cmanager.stack().isEmpty()) {
            targetCanvas.drawBitmap(mPrimaryBitmap, 0, 0, null);
            return;
        }

        mWorkingBitmapCanvas.setBitmap(mPrimaryBitmap);
        for (int i = 0; i < cmanager.stack().size(); i++) {
            BaseCommand cmd = cmanager.getCommand(i);
            if (cmd.mVisible) {
                cmd.run(mWorkingBitmapCanvas, mPrimaryBitmap);
            }
        }
        targetCanvas.drawBitmap(mPrimaryBitmap, 0, 0, null);
    }

    /**
     * Draws all the commands distributing them between Primary and Secondary bitmaps. Secondary is drawn above Primary.
     */
    public void draw(CommandsManager cmanager, Canvas targetCanvas) {
        if (cmanager.hasOpacity()) {
            mPrimaryBitmap.eraseColor(Color.TRANSPARENT);
            mSecondaryBitmap.eraseColor(Color.TRANSPARENT);
        }

        drawInitialBitmapIfNeeded(cmanager);

        // Clips the target to the bitmap area unless mNoClip is set, so later drawing stays within
        // the canvas size.
        if (!cmanager.mNoClip) {
            targetCanvas.clipRect(new Rect(0, 0, mPrimaryBitmap.getWidth(),
                    mPrimaryBitmap.getHeight()));
        }

        targetCanvas.drawColor(cmanager.getState().getFillColor());

        if (cmanager.stack().isEmpty()) {
            targetCanvas.drawBitmap(mPrimaryBitmap, 0, 0, null);
            return;
        }

        // Position of the current tool's command in the stack, or -1 when the tool holds none or
        // its id is not in the stack.
        int toolCommandIndex = ToolsManager.getCurrentTool().mCommand == null ? -1 : cmanager
                .findCommandIndexById(ToolsManager.getCurrentTool().mCommand.id);
        // if no tool command - paint only primary
        if (toolCommandIndex == -1) {
            drawCommandsOnly(cmanager, targetCanvas);
            return;
        }

        mWorkingBitmapCanvas.setBitmap(mPrimaryBitmap);
        StringBuilder idsDebug = new StringBuilder();
        int i;
        // Runs only the commands below the tool's one, in stack order, so the earlier ones end up
        // underneath.
        for (i = 0; i < toolCommandIndex; i++) {
            BaseCommand cmd = cmanager.getCommand(i);
            idsDebug.append(cmd.id).append(":");
            if (cmd.mVisible) {
                cmd.run(mWorkingBitmapCanvas, mPrimaryBitmap);
                mDebugPaint.setColor(Color.RED);
                PointF center = cmd.center();
                if (center != null) {
                    mWorkingBitmapCanvas.drawText("" + cmanager.stack().indexOf(cmd), center.x, center.y,
                            mDebugPaint);
                }
            }
        }
        targetCanvas.drawBitmap(mPrimaryBitmap, 0, 0, null);

        // the tool draws only its shape, without the control points
        ToolsManager.getCurrentTool().mDrawControls = false;
        ToolsManager.getCurrentTool().mDrawShape = true;
        ToolsManager.getCurrentTool().draw(targetCanvas);

        idsDebug.append(String.format("TOOL(%s)", ToolsManager.getCurrentTool().getType()));

        mWorkingBitmapCanvas.setBitmap(mSecondaryBitmap);
        // Starts one past the tool's command, which is never run here; the tool itself has already
        // drawn it onto the target above.
        for (int j = i + 1; j < cmanager.stack().size(); j++) {
            BaseCommand cmd = cmanager.getCommand(j);
            if (cmd.mVisible) {
                idsDebug.append(cmd.id).append(":");
                cmd.run(mWorkingBitmapCanvas, mSecondaryBitmap);
                mDebugPaint.setColor(Color.GREEN);
                PointF center = cmd.center();
                if (center != null) {
                    mWorkingBitmapCanvas.drawText("" + cmanager.stack().indexOf(cmd), center.x, center.y,
                            mDebugPaint);
                }
            }
        }
        targetCanvas.drawBitmap(mSecondaryBitmap, 0, 0, null);

        // A second tool pass after all commands draws the control points only, so they stay above
        // every stroke.
        ToolsManager.getCurrentTool().mDrawShape = false;
        ToolsManager.getCurrentTool().mDrawControls = true;
        ToolsManager.getCurrentTool().draw(targetCanvas);
    }

}
