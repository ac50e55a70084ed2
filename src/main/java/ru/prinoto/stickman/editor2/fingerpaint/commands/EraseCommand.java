/*
 * Strokes its curve with the round stroke paint in PorterDuff CLEAR mode, so covered pixels become
 * fully transparent instead of coloured. copy duplicates the curve.
 */
package ru.prinoto.stickman.editor2.fingerpaint.commands;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;

/**
 * An eraser stroke: clears the pixels under the curve, at the curve's stroke width, back to
 * transparent. Its colours are not used.
 */
public class EraseCommand extends AbstractCurveCommand {

    public EraseCommand(@Nonnull BezierCurve curve) {
        super(curve);
    }

    @Override
    public void draw(@Nonnull Canvas canvas, @Nullable float[] offset) {
        Paint p = strokePaint(mBezierCurve.mStrokeWidth);
        // CLEAR ignores the paint colour, which is why no colour is set.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        drawPath(canvas, offset, p);
    }

    @Override
    public EraseCommand copy() {
        return new EraseCommand(mBezierCurve.copy());
    }
}
