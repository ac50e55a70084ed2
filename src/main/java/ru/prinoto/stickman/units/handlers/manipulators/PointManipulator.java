/*
 * Moves a dragged point of a unit toward a target position in one of three ways: translating the
 * whole unit, running the inverse kinematics solver, or rotating the point about its parent. A
 * base point translates every point of the unit, and any slaves attached to those points shift by
 * the same delta. Other points go through the solver when the unit uses kinematics and the point
 * is not a kinematic stop. Otherwise the point and its descendants rotate rigidly about the
 * parent, and attached slaves get the same rotation.
 */
package ru.prinoto.stickman.units.handlers.manipulators;

import android.graphics.Matrix;

import com.google.inject.internal.Preconditions;
import com.lansatro.commons.utils.GeneralMatrixUtils;

import java.util.List;

import ru.prinoto.stickman.units.SlavesRegistry;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.handlers.AbstractHandler;
import ru.prinoto.stickman.units.kinematics.Fabrik;
import ru.prinoto.stickman.utils.MathUtils;

public class PointManipulator {
    public static void move(Unit controlled, UPoint capturedPoint, float x, float y) {
        if (capturedPoint.isBase()) {
            if (controlled.isEnslaved()) {
                // disable movement of slaves, they will follow the master
                return;
            }
            moveUnit(controlled, x, y);
            return;
        }

        if (controlled.mUseKinematics) {

            if (!capturedPoint.mKinematicStop) {
                kinematicMove(controlled, capturedPoint, x, y);
                return;
            }
        }

        simpleMove(controlled, capturedPoint, x, y);
    }

    public static void move(AbstractHandler handler, float x, float y) {
        UPoint center = handler.center();
        // Taking the delta from the current center and adding it back leaves the center exactly at
        // (x, y).
        float dx = x - center.x;
        float dy = y - center.y;
        center.x += dx;
        center.y += dy;
    }
    private static void simpleMove(Unit controlled, UPoint capturedPoint, float x, float y) {
        Preconditions.checkState(!capturedPoint.isBase());
        // The point stays where it is when the target lies within 1 unit of the parent's x or
        // within 1 unit of its y.
        if (Math.abs(capturedPoint.getParent().x - x) < 1
            || (Math.abs(capturedPoint.getParent().y - y) < 1)) {
            // too close to the parent, leave the point as is
        } else {
            // calc angle diff
            float angle = (float) (Math.toDegrees(MathUtils.getAngle(capturedPoint.getParent().x, capturedPoint.getParent().y, x, y))
                    - Math.toDegrees(MathUtils.getAngle(capturedPoint.getParent().x, capturedPoint.getParent().y, capturedPoint.x, capturedPoint.y)));

            // The rotation angle is the parent-to-target direction minus the parent-to-point
            // direction, converted to degrees because Matrix.setRotate takes degrees. For example,
            // 90° minus 30° rotates by 60° about the parent.
            Matrix m = GeneralMatrixUtils.matrix();
            m.reset();
            m.setRotate(angle, capturedPoint.getParent().x, capturedPoint.getParent().y);
            capturedPoint.map(m);
            SlavesRegistry slavesStr = controlled.getOwnFrame().mSlavesStr;
            // A slave hanging on the point gets the same matrix, so it keeps its place relative to
            // the point.
            if (slavesStr.getSlave(capturedPoint) != null) {
                slavesStr.getSlave(capturedPoint).mState.applyMatrix(m, true);
            }

            // The descendants of the captured point take the same rotation, so the whole subtree
            // keeps its shape around the parent.
            List<UPoint> descPoints = controlled.mDescendants.get(capturedPoint.getId());
            for (UPoint descPoint : descPoints) {
                descPoint.map(m);
                if (slavesStr.getSlave(descPoint) != null) {
                    slavesStr.getSlave(descPoint).mState.applyMatrix(m, true);
                }
            }
        }
    }

    private static void moveUnit(Unit controlled, float x, float y) {
        // The delta is computed once, from the base point, before the loop, so every point and
        // slave receives the identical shift.
        float dx = x - controlled.getBasePoint().x;
        float dy = y - controlled.getBasePoint().y;
        for (UPoint p: controlled.getPoints()) {
            p.x += dx;
            p.y += dy;
            if (p.hasSlave()) {
                // shift the slave along with the master
                UPoint ownBase = p.getSlave().getBasePoint();
                p.getSlave().moveTo(ownBase.x + dx, ownBase.y + dy);
            }
        }
    }

    private static void kinematicMove(Unit controlled, UPoint capturedPoint, float x, float y) {
        Preconditions.checkState(!capturedPoint.isBase());
        // The solver's success flag is not used here; the chain keeps whatever pose the solver
        // reached.
        Fabrik.solve(capturedPoint, x, y);
        // notify slaves
        for (Unit slave : controlled.getAllSlaves()) {
            slave.moveToMaster();
        }
    }

}
