/*
 * Base for commands drawn from a BezierCurve. Move, rotate and scale change the curve's points
 * directly rather than keeping a transform. Subclasses choose a paint, often the round-jointed one
 * from strokePaint, and hand it to drawPath. drawPath and boundingBox both refresh the path
 * through updatePath(false) before they use it.
 */
package ru.prinoto.stickman.editor2.fingerpaint.commands;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;

/**
 * A command drawn from a Bezier curve; moving, rotating and scaling change the curve's points.
 */
abstract class AbstractCurveCommand implements ICommand {

    public BezierCurve mBezierCurve;

    AbstractCurveCommand(@Nonnull BezierCurve curve) {
        mBezierCurve = curve;
        // The path is built once here with true; drawing and bounding later call
        // updatePath(false).
        mBezierCurve.updatePath(true);
    }

    /**
     * Draws the curve's path with the paint, shifted by the offset.
     */
    void drawPath(@Nonnull Canvas canvas, @Nullable float[] offset, @Nonnull Paint paint) {
        // Save and restore keep the offset translation from leaking onto the canvas for commands
        // drawn later.
        canvas.save();
        if (offset != null) {
            canvas.translate(offset[0], offset[1]);
        }
        canvas.drawPath(mBezierCurve.updatePath(false), paint);
        canvas.restore();
    }

    static Paint strokePaint(float width) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(width);
        return p;
    }

    @Override
    public void offset(float dx, float dy) {
        mBezierCurve.shiftBy(dx, dy);
    }

    @Override
    public void rotate(float degrees, @Nonnull float[] pivot) {
        Matrix m = new Matrix();
        m.setRotate(degrees, pivot[0], pivot[1]);
        mBezierCurve.transform(m);
    }

    @Override
    public void scale(float factor, @Nonnull float[] pivot) {
        Matrix m = new Matrix();
        m.setScale(factor, factor, pivot[0], pivot[1]);
        mBezierCurve.transform(m);
        // The width scales with the points, so a stroke keeps its look: width 4 scaled by factor 2
        // becomes 8.
        mBezierCurve.mStrokeWidth *= factor;
    }

    @Override
    public RectF boundingBox() {
        // The path is refreshed before the box is read. The result is copied into a new RectF, so
        // callers may change it freely.
        mBezierCurve.updatePath(false);
        return new RectF(mBezierCurve.getBoundingBox().update());
    }
}
