/*
 * Exports the editor's drawing as a background. screenshot renders the commands into a fresh
 * bitmap, and getBgResult fills State's current Bg2 object with that bitmap, a thumbnail and a
 * copy of the commands. doCreateBg then saves the result to a zip file and returns an Intent
 * carrying its path and name.
 */
package ru.prinoto.stickman.editor2.vector;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.fingerpaint.SaveTools;
import ru.prinoto.stickman.editor2.tools.points.BezierPoint;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;

public class ManagerTools {

    private static final String TAG = "ManagerTools";

    public static Bitmap screenshot() {
        CommandsManager cmgr = CommandsManager.sInstance;
        // A mutable copy is made only to get a bitmap of the same size and config; it is wiped
        // before the commands are painted on it.
        Bitmap resultBm = cmgr.mCommandDrawer.mPrimaryBitmap.copy(cmgr.mCommandDrawer.mPrimaryBitmap.getConfig(), true);
        resultBm.eraseColor(Color.TRANSPARENT);
        Canvas resultCanvas = new Canvas(resultBm);
        cmgr.mCommandDrawer.drawCommandsOnly(cmgr, resultCanvas);
        return resultBm;
    }

    public static Bg2 getBgResult(CommandsManager cmgr, boolean includeBm, boolean includeStrokes) {
        // The same Bg2 held by State is changed and returned; a null background throws
        // NullPointerException at the first field write.
        Bg2 bg = cmgr.getState().mBackground;

        if (includeBm) {
            bg.mResultBitmap = screenshot();
        }

        int[] sizes = cmgr.getCanvasSize();
        // Scales the shorter canvas side to the thumbnail width: a thumb width of 180 and a
        // 720x1280 canvas give 180/720 = 0.25.
        float THUMB_SCALE = (float) SaveTools.Bg.THUMB_SIZE[0] / Math.min(sizes[0], sizes[1]);
        Matrix scaleM = new Matrix();
        scaleM.setScale(THUMB_SCALE, THUMB_SCALE);
        bg.mThumb = Bitmap.createBitmap(SaveTools.Bg.THUMB_SIZE[0], SaveTools.Bg.THUMB_SIZE[1], Config.ARGB_8888);
        Canvas c = new Canvas(bg.mThumb);
        // Adds bitmap filtering to every draw on this canvas, which smooths the downscale.
        c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
        bg.mThumb.eraseColor(bg.mFillColor);
        // Without includeBm, a previous result bitmap is reused, or a new screenshot is taken if
        // there is none.
        c.drawBitmap(bg.mResultBitmap == null ? screenshot() : bg.mResultBitmap, scaleM, null);

        if (includeStrokes) {
            // Taking a copy keeps the prepended rectangle out of the list the editor was working
            // on.
            bg.mCommands = cmgr.stack().copy();
            // A closed rectangle over the whole canvas, filled with the background colour and with
            // no stroke, goes in at index 0 so the saved commands paint the fill first.
            BezierCurve fullBgCurve = new BezierCurve();
            fullBgCurve.addPoints(new BezierPoint(0, 0));
            fullBgCurve.addPoints(new BezierPoint(sizes[0], 0));
            fullBgCurve.addPoints(new BezierPoint(sizes[0], sizes[1]));
            fullBgCurve.addPoints(new BezierPoint(0, sizes[1]));
            fullBgCurve.setClosed(true);
            fullBgCurve.mFillColor = cmgr.getState().mBackground.mFillColor;
            fullBgCurve.mStrokeColor = 0;
            fullBgCurve.mStrokeWidth = 0;
            BezierCommand cmd = new BezierCommand(fullBgCurve);
            cmd.mName = "background";
            bg.mCommands.add(0, cmd);
        }

        return bg;
    }

    public static Intent doCreateBg(CommandsManager cmgr) throws IOException {

        State state = cmgr.getState();
        String bgName;

        File targetFile;

        if (state.mBackground == null) {
            throw new IllegalStateException();
        }

        // Editing an existing background overwrites its file; otherwise a new zip named by the
        // current time is created in state.mDir.
        if (!TextUtils.isEmpty(state.mBgPath)) {
            bgName = state.mBgName;
            targetFile = new File(state.mBgPath);
            Log.d(TAG, "Saving bg " + state.mBgName + " to " + state.mBgPath);
        } else {
            bgName = "" + System.currentTimeMillis();
            targetFile = new File(state.mDir, bgName + ".zip");
            // mkdirs is called on the parent directory, so the folder holding the zip exists.
            targetFile.getParentFile().mkdirs();
        }

        // getBgResult puts the saved copy of the commands in place of the live ones; the live
        // stack goes back once the copy is saved.
        CommandStack live = cmgr.stack();
        Bg2 bg = ManagerTools.getBgResult(cmgr, true, true);

        if (TextUtils.isEmpty(bgName)) {
            bgName = "bg" + System.currentTimeMillis();
        }

        SaveTools.saveStickmanBg2(bg, targetFile);
        bg.mCommands = live;

        // return current path
        Intent intent = new Intent();
        intent.putExtra(State.EXTRA_PATH, targetFile.getAbsolutePath());
        intent.putExtra(State.EXTRA_NAME, bgName);
        Log.d(TAG, "Created bg " + bgName + " to " + targetFile.getAbsolutePath());
        return intent;
    }
}
