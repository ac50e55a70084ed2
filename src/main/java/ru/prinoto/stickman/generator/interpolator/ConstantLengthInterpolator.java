/*
 * Builds the generated frames between two key frames. For each step, interpolate inbetweens every
 * unit the two frames share: each edge turns toward its frame2 angle but keeps its frame1 length.
 * It then settles master–slave attachments and tweens the background and camera moves. interpolate
 * calls exclude, inbetweenStates (which calls alignEdges for each edge) and adjustSlavesPositions
 * in that order. Easing supplies linear value arrays whose element 0 is the frame1 value, and the
 * list ends with a clone of frame2.
 */
package ru.prinoto.stickman.generator.interpolator;

import android.text.TextUtils;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.inject.internal.Preconditions;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import ru.prinoto.stickman.core.PictureMove;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SlavesRegistry;
import ru.prinoto.stickman.units.UEdge;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.UnitState;
import ru.prinoto.stickman.utils.MathUtils;

/**
 * Inbetweens midframes, heading from one position to another with
 * respect to the shape of the edges
 */
public class ConstantLengthInterpolator implements IInterpolator {

    @Override
    public List<Frame> interpolate(Frame frame1, Frame frame2, int totalDuration, Scene targetScene) {
        List<Frame> seq = new LinkedList<>();

        // The index comes from frame1's own scene, but the speed modifier is read from targetScene
        // at that index; every frame produced carries both values.
        int originFrameIndex = frame1.getScene().getIndexOf(frame1);
        float speedMod = targetScene.getSpeedMod(originFrameIndex);

        // Step i runs from 0 to totalDuration-1, so step 0 reproduces frame1's layout and frame2
        // itself is only reached by the clone appended after the loop.
        for (int i = 0; i < totalDuration; i++) {
            Frame gFrame = new Frame(targetScene, -1);

            gFrame.mSpeedMod = speedMod;
            gFrame.mOriginFrameIndex = originFrameIndex;

            //TODO excluding state can be required even if absent in f2
            Set<String> excluding = exclude(frame1, frame2);

            // Only units named in both frames and not excluded get inbetweened, so units that
            // appear or vanish between the frames are simply absent from the generated frames.
            for (Unit u1 : frame1.getUnits()) {
                if (excluding.contains(u1.getName())) {
                    continue;
                }

                Unit u2opt = frame2.findUnitByExactName(u1.getName()).orNull();

                if (u2opt == null) {
                    continue;
                }

                Unit u2 = u2opt;

                // The unit is instanced into the new frame, given the blended state and its own
                // name, then asked to recompute its internal state from that state.
                Unit p = u1.instance(gFrame);
                UnitState state = inbetweenStates(u1.mState, u2.mState, i, totalDuration, Easing.EASING.NO);
                p.mState.set(state, true);
                p.mState.setOwnUnit(p);
                p.setName(u1.getName());
                p.updateInternalState();

                gFrame.addUnit(p);
            }

            //here we have all Units inbetweened but attachments are still those of frame1
            //however some units may loose their master while another gain it
            try {
                // Slave positions can only be fixed once every unit is in gFrame. A failure here
                // is printed and the frame is still kept.
                adjustSlavesPositions(frame1, frame2, gFrame);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The background name always stays frame1's; only its move is tweened, and only while
            // both frames use the same background.
            gFrame.setBg(frame1.getBg());
            gFrame.mBgMove.set(inbetweenBackground(frame1, frame2, i, totalDuration));
            gFrame.mCameraMove.set(inbetweenCamera(frame1, frame2, i, totalDuration));
            seq.add(gFrame);
        }

        Frame last = frame2.clone(targetScene);

        last.mSpeedMod = speedMod;
        last.mOriginFrameIndex = originFrameIndex;
        seq.add(last);

        // Throws IllegalStateException for a negative totalDuration, since the loop then adds
        // nothing and the list holds only the clone. Zero yields just the clone of frame2.
        Preconditions.checkState(seq.size() == totalDuration + 1);

        return seq;
    }


    /**
     * Excludes names present in only one frame, plus every slave of those units in the frame where
     * they exist. For example, with f1 {A,B,C}, f2 {A,B,D} and B a slave of C in f1, the result is
     * {C,D,B}.
     */
    private Set<String> exclude(Frame f1, Frame f2) {
        ImmutableSet<String> frame1UnitNames = FluentIterable.from(f1.getUnits()).transform(Unit::getName).toSet();
        ImmutableSet<String> frame2UnitNames = FluentIterable.from(f2.getUnits()).transform(Unit::getName).toSet();

        Set<String> excludingUnits = Sets.newHashSet(Sets.symmetricDifference(frame1UnitNames, frame2UnitNames));

        for (String unitName2: Sets.difference(frame2UnitNames, frame1UnitNames)) {
            excludingUnits.addAll(slavesOf(unitName2, f2));
        }

        for (String unitName1: Sets.difference(frame1UnitNames, frame2UnitNames)) {
            excludingUnits.addAll(slavesOf(unitName1, f1));
        }
        return excludingUnits;
    }

    /**
     * get() cannot fail here, because each name passed in was taken from this frame's units.
     */
    private Set<String> slavesOf(String unitName, Frame frame) {
        Unit unitMaster = frame.findUnitByExactName(unitName).get();
        List<Unit> slaves = frame.slaves().getAllSlaves(unitMaster);

        return FluentIterable.from(slaves).transform(Unit::getName).toSet();
    }

    /**
     * Builds the state at step pos of totalDuration by rotating each edge from its u1 angle toward
     * its u2 angle. Edge lengths stay those of u1, while the base translation, scale and alpha are
     * eased separately. With pos 0, every value equals u1's.
     */
    public UnitState inbetweenStates(UnitState u1, UnitState u2, int pos, int totalDuration, Easing.EASING easing) {
        float[] xes = Easing.make(easing, u1.getBase().x, u2.getBase().x, totalDuration);
        float[] yes = Easing.make(easing, u1.getBase().y, u2.getBase().y, totalDuration);
        float[] scale = Easing.make(easing, u1.mScale, u2.mScale, totalDuration);
        float[] alpha = Easing.make(easing, u1.mAlpha, u2.mAlpha, totalDuration);

        UnitState s = new UnitState();
        s.set(u1, false);

        // When the flip differs, the edges are not rotated and only translation-free scale and
        // alpha are blended onto a copy of u1.
        if (u1.mFlipped != u2.mFlipped) {
            s.set(u1, true);
        } else {

            // Edges are handled in ProximityComparator order because alignEdges reads a non-base
            // edge's start point from s as earlier edges left it.
            List<UEdge> sortedByProximity = FluentIterable.from(u1.mEdges).toSortedList(new UEdge.ProximityComparator());

            for (UEdge e1 : sortedByProximity) {
                // The matching edge in u2 is looked up by the ids of both end points.
                UEdge e2 = u2.findEdgeByPointsId(e1.mStart.getId(), e1.mEnd.getId());

                double angle1 = MathUtils.getAngle(e1.mStart.x, e1.mStart.y, e1.mEnd.x, e1.mEnd.y);
                double angle2 = MathUtils.getAngle(e2.mStart.x, e2.mStart.y, e2.mEnd.x, e2.mEnd.y);


                // Both angles are brought into 0..2π before subtracting, so the difference lies
                // between -2π and 2π.
                double a1 = normalizeAngle(angle1);
                double a2 = normalizeAngle(angle2);

                // The difference is folded to at most π so the edge turns the shorter way. For
                // example, a1 = 350° and a2 = 10° give 340°, which becomes 20° with dir -1. Then
                // a2 + dir*deg = -10°, which equals a1.
                float deg = (float) (a1 - a2);
                int dir = 1;

                if (deg >= Math.PI) {
                    deg = (float) (Math.PI * 2 - deg);
                    dir = -1;
                } else if (deg < -Math.PI) {
                    deg = (float) (Math.PI * 2 + deg);
                }

                // With NO easing, angles[0] is 0 and angles[k] is k*deg/totalDuration. With
                // totalDuration 4 and pos 2, correctedAngle is deg/2, so the edge sits halfway
                // between a1 and a2.
                float[] angles = Easing.make(easing, 0f, deg, totalDuration);

                float correctedAngle = deg - (angles[pos] - angles[0]);

                double fullEdgeLength = e1.getLength();

                // The remaining rotation is measured from a2, so it gives a1 at pos 0 and shrinks
                // toward a2 as pos grows.
                alignEdges(a2 + dir * correctedAngle, fullEdgeLength, s, e1, xes, yes, pos);

            }
        }

        // Scaling is applied about the base after all edges are placed, so it also scales the
        // fixed edge lengths.
        s.scaleAt(s.getBase().x, s.getBase().y, scale[pos]);
        s.mAlpha = alpha[pos];

        return s;
    }

    private static double normalizeAngle(double a) {
        if (a < 0) {
            return Math.PI * 2 + a;
        } else if (a >= Math.PI * 2) {
            return a - Math.PI * 2;
        } else {
            return a;
        }
    }

    /**
     * Places e1's end point at angle and fullEdgeLength from its start. A base start is shifted by
     * the eased base translation; otherwise the start is read from s.
     */
    private void alignEdges(double angle, double fullEdgeLength, UnitState s,
                            UEdge e1, float[] xes, float[] yes, int pos) {

        float yOffset = (float) (fullEdgeLength * Math.sin(angle));
        float xOffset = (float) (fullEdgeLength * Math.cos(angle));

        // This test and the one below both read e1's own start point, so both agree.
        boolean isFirstEdgeOnBase = e1.mStart.isBase();
        UPoint p2 = e1.mEnd.copy();
        UPoint bias2 = isFirstEdgeOnBase ? e1.mStart.copy() : s.findPointById(e1.mStart.getId()).copy();

        p2.x = bias2.x; //reset bias position
        p2.y = bias2.y;
        p2.x += xOffset;
        p2.y += yOffset;

        // Only a base start is translated, and the end point moves with it. Other points follow
        // through their already placed starts.
        if (e1.mStart.isBase()) {
            bias2.x += (xes[pos] - xes[0]);
            bias2.y += (yes[pos] - yes[0]);

            p2.x += xes[pos] - xes[0];
            p2.y += yes[pos] - yes[0];

            // The shifted base is inserted only if s has none yet, so just the first base edge in
            // the sorted order adds it.
            if (!s.tryGetBase().isPresent()) {
                s.insertPoint(bias2);
            }
        }
        // The end point's parent becomes the start point's id, linking the chain of edges.
        p2.mParentId = bias2.getId();

        s.insertPoint(p2);
    }

    private PictureMove inbetweenBackground(Frame f1, Frame f2, int pos, int duration) {
        if (TextUtils.equals(f1.mBgName, f2.mBgName)) {
            PictureMove move1 = f1.mBgMove;
            PictureMove move2 = f2.mBgMove;

            // The tween here has duration+1 values, so its step is range/(duration+1), unlike the
            // duration-sized arrays used for unit states.
            return tween(move1, move2, duration + 1, Easing.EASING.NO).get(pos);
        } else {
            // For different backgrounds, frame1's move is kept unchanged for every step.
            return f1.mBgMove;
        }
    }

    private PictureMove inbetweenCamera(Frame f1, Frame f2, int pos, int duration) {
        PictureMove move1 = f1.mCameraMove;
        PictureMove move2 = f2.mCameraMove;

        // Equal moves skip tweening and return frame1's move object itself.
        if (move1.equals(move2)) {
            return move1;
        } else {
            return tween(move1, move2, duration + 1, Easing.EASING.NO).get(pos);
        }
    }

    /**
     * We cannot check master/slave relation right in inbetweenStates because a lot of units
     * may be excluded at all
     */
    private void adjustSlavesPositions(Frame f1, Frame f2, Frame gFrame) {
        // Slaves are processed in SlaveryComparator order, and attachments are refreshed only once
        // all of them are handled.
        FluentIterable<Unit> slaves = FluentIterable.from(gFrame.getUnits()).filter(SlavesRegistry::isEnslaved);

        for (Unit s: slaves.toSortedList(new SlavesRegistry.SlaveryComparator())) {
            // get() throws if a slave's name is missing from either key frame; interpolate catches
            // and prints that.
            Unit f1_unit = f1.findUnitByExactName(s.getName()).get();
            Unit f2_unit = f2.findUnitByExactName(s.getName()).get();

            // When the attachment differs between the key frames, the slave is detached. Otherwise
            // it is moved onto its master, overriding its own inbetweened position.
            if (!SlavesRegistry.Attachment.equal(SlavesRegistry.getAttachment(f1_unit),
                    SlavesRegistry.getAttachment(f2_unit))) {
                s.doDetach();

            } else {
                s.moveToMaster();
            }
        }
        gFrame.refreshAttachments();
    }


    /**
     * Returns number moves whose scale, rotation and translation come from parallel Easing arrays.
     * Element 0 equals m1, and with NO easing m2 itself is never reached.
     */
    public static List<PictureMove> tween(PictureMove m1, PictureMove m2, int number, Easing.EASING easing) {
        List<PictureMove> seq = new LinkedList<>();

        float[] scale = Easing.make(easing, m1.scale, m2.scale, number);
        float[] rotate = Easing.make(easing, m1.rotate, m2.rotate, number);
        float[] translateX = Easing.make(easing, m1.translate[0], m2.translate[0], number);
        float[] translateY = Easing.make(easing, m1.translate[1], m2.translate[1], number);

        for (int s = 0; s < number; s++) {
            PictureMove m = new PictureMove();
            m.scale = scale[s];
            m.rotate = rotate[s];
            m.translate = new float[]{translateX[s], translateY[s]};

            seq.add(m);
        }

        return seq;
    }

}
