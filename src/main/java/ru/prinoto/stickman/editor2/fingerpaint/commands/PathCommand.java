/*
 * Draws a BezierCurve as a fill, a stroke or both, chosen from whether the curve is closed, its
 * stroke width and its colour alphas. When fill and stroke share one translucent alpha, both are
 * painted opaque into an offscreen layer. The alpha is then applied once, as the layer is
 * composited.
 */
package ru.prinoto.stickman.editor2.fingerpaint.commands;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.editor2.fingerpaint.FingerPaint;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;

/**
 * A painted stroke or shape: a closed curve is filled with its fill colour, and a curve with a
 * stroke width is outlined with its stroke colour. When both are drawn translucent they are
 * composited as one layer, so the overlap does not get darker.
 */
public class PathCommand extends AbstractCurveCommand {

    public FingerPaint.DRAW_MODE mMode;

    public PathCommand(@Nonnull BezierCurve curve, FingerPaint.DRAW_MODE mode) {
        super(curve);
        mMode = mode;
    }

    @Override
    public void draw(@Nonnull Canvas canvas, @Nullable float[] offset) {
        BezierCurve c = mBezierCurve;
        // A fill needs a closed curve and a fill colour with some alpha.
        boolean fill = c.isClosed() && Color.alpha(c.mFillColor) != 0;
        // Strokes thinner than one pixel are skipped, so width 0.5 draws no outline.
        boolean stroke = c.mStrokeWidth >= 1f && Color.alpha(c.mStrokeColor) != 0;
        int alpha = Color.alpha(c.mFillColor);
        // The layer is used only when both alphas are equal and below 255: fill 128 with stroke
        // 128 uses it, while fill 128 with stroke 200 draws each with its own alpha.
        boolean layer = fill && stroke && alpha != 255 && alpha == Color.alpha(c.mStrokeColor);

        if (layer) {
            RectF bounds = boundingBox();
            if (offset != null) {
                // The layer rectangle moves by the same offset that drawPath applies, so the layer
                // sits where the path is drawn.
                bounds.offset(offset[0], offset[1]);
            }
            canvas.saveLayerAlpha(bounds, alpha);
        }
        if (fill) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.FILL);
            p.setColor(c.mFillColor);
            if (layer) {
                // Drawn opaque inside the layer, because saveLayerAlpha applies the shared alpha
                // once; the overlap of fill and stroke is not blended twice.
                p.setAlpha(255);
            }
            drawPath(canvas, offset, p);
        }
        if (stroke) {
            Paint p = strokePaint(c.mStrokeWidth);
            p.setColor(c.mStrokeColor);
            if (layer) {
                p.setAlpha(255);
            }
            drawPath(canvas, offset, p);
        }
        if (layer) {
            // Pops the layer and composites it at the alpha given to saveLayerAlpha.
            canvas.restore();
        }
    }

    public boolean containsExact(@Nonnull PointF p) {
        return mBezierCurve.containsExact(p.x, p.y);
    }

    @Override
    public PathCommand copy() {
        return new PathCommand(mBezierCurve.copy(), mMode);
    }
}
