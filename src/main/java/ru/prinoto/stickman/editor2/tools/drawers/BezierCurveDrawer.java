/*
 * Renders a BezierCurve onto an Android Canvas. drawPath paints the curve's path, and drawPoints
 * draws editing markers on top: a dot for each anchor point and, for the selected anchor, its two
 * control handles. Both methods reuse the shared static Paint objects and recolor them on each
 * call, so concurrent drawing from several threads would share the same Paint state.
 */
package ru.prinoto.stickman.editor2.tools.drawers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.editor2.tools.IScaleProvider;
import ru.prinoto.stickman.editor2.tools.points.BezierControl;
import ru.prinoto.stickman.editor2.tools.points.BezierPoint;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;
import ru.prinoto.stickman.editor2.utils.Constants;

public class BezierCurveDrawer {

    final static boolean DRAW_DEBUG_BB = false;

    private static final Paint sFillPaint = new Paint();
    private static final Paint sStrokePaint = new Paint();
    private static final Paint sDebugPaint = new Paint();
    static {
        sFillPaint.setAntiAlias(true);
        sFillPaint.setStyle(Paint.Style.FILL);

        sStrokePaint.setAntiAlias(true);
        sStrokePaint.setStyle(Paint.Style.STROKE);
    }

    public static void drawPath(@Nonnull BezierCurve shape, @Nonnull Canvas canvas) {

        Paint strokePaint = sStrokePaint;
        strokePaint.setColor(shape.mStrokeColor);

        Paint fillPaint = sFillPaint;
        fillPaint.setColor(shape.mFillColor);

        // Only closed shapes are filled, and the fill is drawn before the stroke so the outline
        // stays on top of it.
        if (shape.isClosed()) {
            canvas.drawPath(shape.getPath(), fillPaint);
        }

        // Widths below 1 skip the outline entirely, so a width of 0.5 draws a fill-only shape.
        if (shape.mStrokeWidth >= 1f) {
            strokePaint.setStrokeWidth(shape.mStrokeWidth);
            canvas.drawPath(shape.getPath(), strokePaint);
        }
    }

    public static void drawPoints(@Nonnull BezierCurve shape, @Nonnull Canvas canvas, boolean drawControls, int selectedPoint, boolean big,
                                  @Nullable IScaleProvider scaleProvider) {

        float scale;
        if (scaleProvider == null) {
            scale = 1f;
        } else {
            scale = scaleProvider.getScale();
        }

        // Radii follow the provider's scale: a big marker at scale 2 gets a 12 unit dot and a 20
        // unit halo. When big is false the halo radius is 0.
        float pointRadius = (big ? 6 : 4) * scale;
        float touchAreaRadius = (float)(big ? 10 : 0) * scale;

        for (BezierPoint p : shape.getPoints()) {

            sFillPaint.setColor(Color.parseColor("#44111111"));
            canvas.drawCircle(p.x, p.y, touchAreaRadius, sFillPaint);

            // Only the anchor whose mId matches selectedPoint is yellow; all the others are red.
            sFillPaint.setColor(p.mId == selectedPoint ? Color.YELLOW : Color.RED);
            canvas.drawCircle(p.x, p.y, pointRadius, sFillPaint);
        }

        Optional<BezierPoint> found;
        // A value of -1 means nothing is selected. If no point has the requested id, tryFind also
        // yields absent and no handles are drawn.
        if (selectedPoint == -1) {
            found = Optional.absent();
        } else {
            found = Iterables.tryFind(shape.getPoints(), new Predicate<BezierPoint>() {
                @Override
                public boolean apply(BezierPoint input) {
                    return input.mId == selectedPoint;
                }
            });
        }

        if (drawControls && !Constants.NO_CONTROL_POINTS && found.isPresent()) {
            BezierPoint p = found.get();
            Paint paint = sFillPaint;
            // The handles reuse sFillPaint with whatever color the loop last set, which is the
            // color of the last anchor drawn.
            paint.setStrokeWidth(2f * scale);

            BezierControl c1 = p.mControl1;
            BezierControl c2 = p.mControl2;

            // Handles within 2 units of their anchor get no circle, but the connecting lines below
            // are still drawn.
            if (c1.getLength() > 2f) {
                canvas.drawCircle(c1.x, c1.y, pointRadius, paint);
            }
            if (c2.getLength() > 2f) {
                canvas.drawCircle(c2.x, c2.y, pointRadius, paint);
            }

            canvas.drawLine(p.x, p.y, c1.x, c1.y, paint);
            canvas.drawLine(p.x, p.y, c2.x, c2.y, paint);
        }
    }
}
