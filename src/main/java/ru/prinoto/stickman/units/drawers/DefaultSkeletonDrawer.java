/*
 * Draws a unit's skeleton as lines along its edges with a circle at each edge end, reusing one
 * anti-aliased Paint across calls. Subclasses change the look by overriding getNodeSize and
 * getEdgeWidth.
 */
package ru.prinoto.stickman.units.drawers;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lansatro.commons.utils.ScrProps;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.UEdge;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;

public class DefaultSkeletonDrawer {

    private static final int DIM_COLOR = 0xffcccccc;
    private static final int SELECTED_COLOR = 0xffff0000;
    protected Paint mPaint;

    public DefaultSkeletonDrawer() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }
    
    /**
     * The color comes from the app settings unless dim is set, which forces light gray. Both ends
     * are drawn for every edge, so a point shared by several edges is drawn once per edge.
     */
    public void drawSkeleton(Unit unit, Canvas canvas, boolean dim) {
        int skeletonColor = StickmanApp.getSettings().mSkeletonColor;
        if (dim) {
            skeletonColor = DIM_COLOR;
        }
        
        mPaint.setColor(skeletonColor);
        mPaint.setStrokeWidth(getEdgeWidth());

        for (UEdge edge : unit.getEdges()) {
            // Lines are skipped when the scaled edge width is below one pixel, but the node
            // circles are still drawn.
            if (getEdgeWidth() >= 1) {
                canvas.drawLine(
                        edge.mStart.x,
                        edge.mStart.y,
                        edge.mEnd.x,
                        edge.mEnd.y,
                        mPaint
                        );
            }

            float startNodeR = getNodeSize(edge.mStart);
            mPaint.setColor(skeletonColor);
            canvas.drawCircle(edge.mStart.x, edge.mStart.y, startNodeR, mPaint);

            float endNodeR = getNodeSize(edge.mEnd);
            mPaint.setColor(skeletonColor);
            canvas.drawCircle(edge.mEnd.x, edge.mEnd.y, endNodeR, mPaint);

            mPaint.setColor(skeletonColor);            
        }

        mPaint.setColorFilter(null);
    }

    /**
     * Points that Frame.canBeDragged rejects get radius 0, so nothing visible is drawn for them.
     * Draggable base points get 2.2 scaled units and other draggable points get 1.5.
     */
    protected float getNodeSize(UPoint point) {
        return Frame.canBeDragged(point) ?
                ScrProps.scale(point.isBase() ? 2.2f : 1.5f) :
                    0;
    }

    protected float getEdgeWidth() {
        return ScrProps.scale(1);
    }
}
