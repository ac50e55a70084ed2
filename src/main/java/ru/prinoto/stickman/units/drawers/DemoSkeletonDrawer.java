/*
 * Marks a fixed set of points, given by name at construction, with a dark translucent disc, a
 * small bright dot and a bright ring at the outer radius. Its drawSkeleton replaces the default
 * edge and node drawing instead of adding to it, so only the highlights appear.
 */
package ru.prinoto.stickman.units.drawers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.lansatro.commons.utils.ScrProps;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;

/**
 * Highlight some points or draw attention to them
 */
public class DemoSkeletonDrawer extends DefaultSkeletonDrawer {

    /**
     * The same names are matched against UPoint.stringAddress in drawSkeleton but against
     * mSemanticName in getNodeSize.
     */
    private Set<String> mHighlightedPoints = new HashSet<String>();

    private final static float HL_RADIUS_INT = ScrProps.scale(1.6f);
    private final static float HL_RADIUS_EXT = ScrProps.scale(8);
    private final static float HL_RADIUS_STROKE = ScrProps.scale(2);

    private static final int SHADOW = Color.parseColor("#77222222");
    private static final int BRIGHT = Color.parseColor("#FF77FF");

    public DemoSkeletonDrawer(String... pointsToHighlight) {
        mHighlightedPoints.addAll(Arrays.asList(pointsToHighlight));
    }
    
    /**
     * The dim flag is ignored here. Collecting the matches with toSet means a point is drawn once
     * even if it matched more than once.
     */
    @Override
    public void drawSkeleton(Unit unit, Canvas canvas, boolean dim) {

        Collection<UPoint> highlightedPoints = FluentIterable.from(unit.mState.mPoints)
            .filter(new Predicate<UPoint>(){
                @Override
                public boolean apply(UPoint input) {
                    return mHighlightedPoints.contains(input.stringAddress());
                }
            }).toSet();

        // This stroke width only affects the STROKE pass, which draws the outer ring.
        mPaint.setStrokeWidth(HL_RADIUS_STROKE);
        
        // Order matters: the shadow disc first, the bright dot on top of it, then the outline ring
        // at the same outer radius as the disc.
        for (UPoint point : highlightedPoints) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(SHADOW);

            canvas.drawCircle(point.x, point.y, HL_RADIUS_EXT, mPaint);

            mPaint.setColor(BRIGHT);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(point.x, point.y, HL_RADIUS_INT, mPaint);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(SHADOW);

            mPaint.setColor(BRIGHT);
            canvas.drawCircle(point.x, point.y, HL_RADIUS_EXT, mPaint);
        }

    }

    /**
     * TextUtils.isEmpty also treats a null name as empty, so unnamed points get radius 0. A named
     * point gets the outer highlight radius only if its name is in the set.
     */
    @Override
    protected float getNodeSize(UPoint point) {
        if (TextUtils.isEmpty(point.mSemanticName)) {
            return 0;
        } else {
            return mHighlightedPoints.contains(point.mSemanticName) ? HL_RADIUS_EXT : 0;
        }
    }
}
