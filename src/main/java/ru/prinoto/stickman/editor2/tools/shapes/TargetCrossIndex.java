/*
 * Indexes crossings by the start point and by the end point of the target segment each lies on, so
 * that when Slices trims a segment the pending crossings on it can be moved onto the trimmed
 * segment. updateStarts and updateEnds rewrite a cross's targetSegment and targetParam in place
 * and rekey it in their own map.
 */
package ru.prinoto.stickman.editor2.tools.shapes;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Set;

import ru.prinoto.stickman.editor2.tools.points.BezierPoint;

class TargetCrossIndex {

    private final Multimap<BezierPoint, Cross> starts;
    private final Multimap<BezierPoint, Cross> ends;

    TargetCrossIndex(List<Cross> crosses) {
        starts = HashMultimap.create();
        ends = HashMultimap.create();
        for (Cross cross : crosses) {
            starts.put(cross.targetSegment.start, cross);
            ends.put(cross.targetSegment.end, cross);
        }
    }

    /**
     * Crossings at or past paramCut now lie on newSegment from newStart to the old end, with the
     * parameter remapped relative to the cut; earlier ones and those in skip stay. The list is
     * copied first because the loop changes the multimap whose get returns a live view.
     */
    void updateStarts(CubicSegment oldSegment, BezierPoint newStart, float paramCut, Set<Cross> skip) {
        List<Cross> curvedSegmentJumpedAroundCurvedSegmentsButBeforeWeWannaGoBackToMyHeart =
                Lists.newArrayList(starts.get(oldSegment.start));
        CubicSegment newSegment = new CubicSegment(newStart, oldSegment.end);
        for (Cross cross : curvedSegmentJumpedAroundCurvedSegmentsButBeforeWeWannaGoBackToMyHeart) {
            if (cross.targetParam >= paramCut && !skip.contains(cross)) {
                starts.remove(oldSegment.start, cross);
                starts.put(newStart, cross);
                cross.targetSegment = newSegment;
                cross.targetParam = BezierMath.paramCutStart(cross.targetParam, paramCut);
            }
        }
    }

    /**
     * Only crossings strictly before paramCut move to a segment ending at newEnd; one exactly at
     * the cut stays here, while updateStarts would move it.
     */
    void updateEnds(CubicSegment oldSegment, BezierPoint newEnd, float paramCut, Set<Cross> skip) {
        List<Cross> crosses = Lists.newArrayList(ends.get(oldSegment.end));
        CubicSegment newSegment = new CubicSegment(oldSegment.start, newEnd);
        for (Cross cross : crosses) {
            if (cross.targetParam < paramCut && !skip.contains(cross)) {
                ends.remove(oldSegment.end, cross);
                ends.put(newEnd, cross);
                cross.targetSegment = newSegment;
                cross.targetParam = BezierMath.paramCutEnd(cross.targetParam, paramCut);
            }
        }
    }

}
