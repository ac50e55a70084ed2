/*
 * Wraps a BezierCurve as an editor command. Drawing, hit testing, bounds, triviality and opacity
 * checks all go to the held curve. The command itself adds only its tool type and its copy logic.
 */
package ru.prinoto.stickman.editor2.commands;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import ru.prinoto.stickman.editor2.tools.ToolsManager;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;
import ru.prinoto.stickman.editor2.tools.shapes.BoundingBox;

public class BezierCommand extends BaseCommand {

    public final BezierCurve mCurve;

    public BezierCommand(BezierCurve e) {
        mInitialDrawingMode = false;
        mCurve = e;
    }

    @Override
    public void run(Canvas c, Bitmap collectorBm) {
        mCurve.draw(c);
    }

    @Override
    public boolean containsExact(PointF p) {
        return mCurve.containsExact(p.x, p.y);
    }

    @Override
    public BoundingBox getBB() {
        // The curve's bounds are refreshed before they are read, so they reflect any edits made
        // since the last update. center() does not refresh them and uses whatever bounds were last
        // computed.
        mCurve.updateBB();
        return mCurve.getBoundingBox();
    }

    @Override
    public ToolsManager.TOOL getType() {
        return ToolsManager.TOOL.BEZIER;
    }

    @Override
    public boolean isTrivial() {
        return mCurve.isTrivial();
    }

    @Override
    public PointF center() {
        return mCurve.getBoundingBox().getCentre();
    }

    @Override
    public BezierCommand copy() {
        // The copy gets its own copy of the curve and carries over visibility, id and name, so the
        // original and the copy share the same id.
        BezierCommand nc = new BezierCommand(mCurve.copy());
        nc.mVisible = mVisible;
        nc.id = id;
        nc.mName = mName;
        return nc;
    }

    @Override
    public boolean hasOpacity() {
        int alphaFill = mCurve.getFillOpacity();
        int alphaStroke = mCurve.getStrokeOpacity();
        // True only for partial transparency in either the fill or the stroke. An alpha of 128
        // counts, while a fully opaque 255 and a fully transparent 0 do not.
        return (alphaFill < 255 && alphaFill > 0) || (alphaStroke < 255 && alphaStroke > 0);
    }
}
