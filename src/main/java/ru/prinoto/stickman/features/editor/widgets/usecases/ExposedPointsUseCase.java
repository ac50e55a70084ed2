/*
 * Chooses, for a captured point, which points of each unit in the frame are shown as attach
 * targets. The result is non-empty only when a straying unit is dragged by its base point, or by
 * the move handler that controls it. In that case the unit's base point is marked as an attachable
 * slave and every other unit's master points as attachable masters, keyed by unit name. Any other
 * capture, including the rotate and scale handlers and id -1, yields an empty result, and lookups
 * on it give an empty map.
 */
package ru.prinoto.stickman.features.editor.widgets.usecases;

import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.features.editor.widgets.presenters.SelectionPresenter;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.SlavesRegistry;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;

/**
 * Decide which points should be highlighted
 */
public class ExposedPointsUseCase {

    public @Nonnull ExposedPoints findPointsToExpose(@Nonnull Frame frame,
                                                     @Nonnull SelectionPresenter selectionPresenter,
                                                     @Nonnull UPoint captured) {
        switch (captured.getId()) {
            case -1:
                return ExposedPoints.empty();
            // move handler
            case -1001: {
                // The dragged unit is the one bound to the move handler, found by the captured id.
                // If that handler controls no unit, Guava's checkNotNull throws a
                // NullPointerException.
                Unit unit = selectionPresenter.handlersPresenter().getHandlerById(captured.getId()).getControlled();
                Preconditions.checkNotNull(unit);
                if (SlavesRegistry.isStraying(unit)) {
                    ExposedPoints r = ExposedPoints.empty();
                    for (Unit u : frame.getUnits()) {
                        // Identity comparison picks out the dragged unit itself; every other unit
                        // in the frame supplies master points.
                        if (u == unit) {
                            r.addSlavePoint(u.getName(), u.getBasePoint());
                        } else {
                            r.addMasterPoints(u.getName(), u.getMasterPoints());
                        }
                    }
                    return r;
                }
                return ExposedPoints.empty();
            }
            // rotate and scale handlers
            case -1002:
            case -1000:
                return ExposedPoints.empty();
            default: {
                Unit unit = captured.getHostUnit();
                Preconditions.checkNotNull(unit);
                // A non-base point of a straying unit, or any point of a non-straying unit,
                // exposes nothing.
                if (captured.isBase() && SlavesRegistry.isStraying(unit)) {
                    ExposedPoints r = ExposedPoints.empty();
                    for (Unit u : frame.getUnits()) {
                        if (u == unit) {
                            r.addSlavePoint(u.getName(), u.getBasePoint());
                        } else {
                            r.addMasterPoints(u.getName(), u.getMasterPoints());
                        }
                    }
                    return r;
                }
                return ExposedPoints.empty();
            }
        }
    }

    public static class ExposedPoints {
        /**
         * Maps unit name to point id to attach role. Each put replaces an earlier entry for the
         * same name, so among units sharing a name only the last one added is kept.
         */
        private Map<String, Map<Integer, SlavesRegistry.ATTACH>> mExposedPoints = new HashMap<>();

        private void addSlavePoint(String name, UPoint point) {
            mExposedPoints.put(name, Collections.singletonMap(point.getId(), SlavesRegistry.ATTACH.ATTACHABLE_SLAVE));
        }

        private void addMasterPoints(String name, Collection<UPoint> points) {
            // Every master point id of the unit maps to the same role. The resulting map is
            // immutable, as is the singleton map made for a slave point.
            mExposedPoints.put(name, FluentIterable.from(points)
                    .transform(UPoint::getId)
                    .toMap(item -> SlavesRegistry.ATTACH.ATTACHABLE_MASTER));
        }

        public static ExposedPoints empty() {
            return new ExposedPoints();
        }

        /**
         * Returns the stored map itself, not a copy. Unknown names get an empty immutable map.
         */
        public Map<Integer, SlavesRegistry.ATTACH> exposedOf(String name) {
            if (mExposedPoints.containsKey(name)) {
                return  mExposedPoints.get(name);
            }
            return Collections.emptyMap();
        }
    }
}
