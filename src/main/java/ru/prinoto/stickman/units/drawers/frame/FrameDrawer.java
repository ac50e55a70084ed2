/*
 * Renders one editor frame in layers: its units with masks and latch dimming, onion-skin ghosts of
 * neighbouring frames, skeletons, and drag handlers. Each unit pass builds a fresh
 * UnitDrawerConfig from the shared FrameDrawerConfig and hands each chosen unit to the drawer from
 * Drawers.of. A unit latch on the scene narrows drawing to the latched unit: others are paled,
 * onions show only its copies, and skeletons show only its structure. An optional camera test
 * skips units out of the camera's view.
 */
package ru.prinoto.stickman.units.drawers.frame;

import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.lansatro.commons.utils.GeneralMatrixUtils;
import com.lansatro.commons.utils.GraphicUtils;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nullable;

import ru.prinoto.stickman.core.PictureMove;
import ru.prinoto.stickman.features.editor.widgets.presenters.SVPresenter;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Masks;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.drawers.DefaultSkeletonDrawer;
import ru.prinoto.stickman.units.drawers.Drawers;
import ru.prinoto.stickman.units.drawers.UnitDrawerConfig;
import ru.prinoto.stickman.units.handlers.AbstractHandler;

public class FrameDrawer {

    /**
     * Settings shared by the draw calls of one pass; mMatrix is copied into each UnitDrawerConfig
     * rather than shared.
     */
    public static class FrameDrawerConfig {
        public Matrix mMatrix;
        public RectF mVisibleScreen;
        @Deprecated
        public boolean mIsFrameSelected;
        public boolean mIsPreview;
        /**
         * When true, units outside the camera rectangle are skipped by drawUnits, and by
         * drawSkeletons when no latch is set.
         */
        public boolean mRestrictDrawAreaByCamera;
        /**
         * A TreeSet without a comparator, so contains relies on Unit's natural ordering.
         */
        public Set<Unit> mNoAlphaSet = new TreeSet<Unit>();

        public FrameDrawerConfig(Matrix matrix, RectF screen) {
            mMatrix = matrix;
            mVisibleScreen = screen;
        }

    }
    
    public static void drawUnits(SVPresenter presenter, Canvas canvas, FrameDrawerConfig config) {
        UnitDrawerConfig dconf = new UnitDrawerConfig();
        dconf.mDrawMasterSlaveAreas = !config.mIsPreview;
        dconf.mSceneMatrix = new Matrix(config.mMatrix);

        Scene scene = presenter.scene();
        Frame frame  = presenter.frame();

        // The mask unit is never drawn itself; it only becomes dconf.mMask for the units it
        // affects.
        final Unit mask = findMask(frame);
        Set<Unit> affectedByMask = (mask != null ? unitsAffectedByMask(frame, mask) : Collections.<Unit>emptySet());

        List<Unit> units = FluentIterable.<Unit>from(frame.getUnits()).toSortedList(new Unit.ArrangeComparator());
        for (Unit unit : units) {
            if (mask == unit) {
                continue;
            }

            if (shouldDraw(unit, config)) {
                // dconf is reused across the loop, so mask, filter and alpha flag are reassigned
                // for every unit and no setting carries over from the previous one.
                dconf.mMask = mask != null && affectedByMask.contains(unit) ? mask : null;

                ColorMatrixColorFilter colorFilter = null;
                boolean hasLatch = scene.getUnitLatch().has();
                boolean fromContent = !config.mIsPreview;
                // With a latch outside preview, units not connected to the latched one get the
                // pale filter.
                if (hasLatch & fromContent) {
                    boolean isSame = scene.getUnitLatch().isConnectedToLatched(frame, unit);
                    if (!isSame) {
                        colorFilter = GraphicUtils.sPaleFilter;
                    }
                }

                dconf.mColorFilter = colorFilter;
                dconf.mNoAlpha = config.mNoAlphaSet.contains(unit);
                Drawers.of(unit).draw(presenter, unit, canvas, dconf);
            }
        }
    }

    /**
     * True unless the camera restriction is on and the unit is out of sight of its own frame's
     * camera rectangle.
     */
    private static boolean shouldDraw(Unit unit, FrameDrawerConfig config) {
        boolean res;
        Scene scene = unit.getOwnFrame().getScene();
        if (config.mRestrictDrawAreaByCamera) {
            PictureMove cameraMove = unit.getOwnFrame().mCameraMove;
            RectF rr = cameraRectangle(scene, cameraMove);
            res = !unit.isOutOfSight(rr);
        } else {
            res = true;
        }
        return res;
    }

    private static @Nullable Unit findMask(Frame frame) {
        return frame.getScene().mMasks.findMaskOnFrame(frame);
    }

    private static boolean isUnitMask(Unit u) {
        return u.getScene().mMasks.getMode(u) != Masks.MODE.NO;
    }

    /**
     * Picks units by Unit's natural order, mask excluded: those before it for HIDE_BELOW, those
     * after it for any other mode.
     */
    private static Set<Unit> unitsAffectedByMask(Frame frame, Unit mask) {
        Set<Unit> affectedByMask;
        if (frame.getScene().mMasks.getMode(mask) == Masks.MODE.HIDE_BELOW) {
            affectedByMask = new TreeSet<Unit>(frame.getUnits()).headSet(mask, false);
        } else {
            affectedByMask = new TreeSet<Unit>(frame.getUnits()).tailSet(mask, false);
        }

        return affectedByMask;
    }
    
    public static void drawOnions(SVPresenter presenter, Canvas canvas, FrameDrawerConfig config) {
        Scene scene = presenter.scene();
        Frame frame  = presenter.frame();

        // Onions need non-preview drawing, onions allowed by the drawing config, and either a
        // latch or a scene not at its start.
        final boolean onion = !config.mIsPreview &&
                !presenter.getDrawingConfig().mNoOnion &&
                (!scene.isStart() || scene.getUnitLatch().has());
        
        boolean frameSelected = config.mIsFrameSelected;
        
        if (!onion || !frameSelected) {
            return;
        }
        
        UnitDrawerConfig dconf = new UnitDrawerConfig();
        dconf.mSceneMatrix = new Matrix(config.mMatrix);
        dconf.mDrawMasterSlaveAreas = false;

        // onion
        if (scene.getUnitLatch().has()) {
            String unitName = scene.getUnitLatch().getName().get();
            Optional<Unit> latched = frame.findUnitByExactName(unitName);
            if (latched.isPresent()) {
                // Slot 0 is two frames back, 1 previous, 2 next, 3 two ahead; each slot has its
                // own filter in sOnionFilters and stays null when that frame or the named unit is
                // missing.
                Unit[] latchedUnits = new Unit[4];
                Frame prev = frame.previous();
                Frame next = frame.next();
                if (prev != null) {
                    latchedUnits[1] = prev.findUnitByExactName(unitName).orNull();
                    if (prev.previous() != null) {
                        latchedUnits[0] = prev.previous().findUnitByExactName(unitName).orNull();
                    }
                }
                if (next != null) {
                    latchedUnits[2] = next.findUnitByExactName(unitName).orNull();
                    if (next.next() != null) {
                        latchedUnits[3] = next.next().findUnitByExactName(unitName).orNull();
                    }
                }
                for (int i = 0; i < 4; i++) {
                    Unit u = latchedUnits[i];
                    // Copies with alpha of 0.05 or less are skipped.
                    if (u != null && u.getAlpha() > 0.05f) {
                        dconf.mColorFilter = GraphicUtils.sOnionFilters[i];
                        dconf.mNoAlpha = false;
                        Drawers.of(u).draw(presenter, u, canvas, dconf);
                    }
                }
            }
        } else if (frame.previous() != null) {
            final Frame prev = frame.previous();
            dconf.mColorFilter = GraphicUtils.sGrayOnionFilter;
            dconf.mNoAlpha = true;
            for (Unit u : prev.getUnits()) {
                if (!isUnitMask(u) && u.getAlpha() > 0.05f) {
                    Drawers.of(u).draw(presenter, u, canvas, dconf);
                }
            }
        }
    }

    /**
     * With a latch only the latched unit's structure is drawn, without the camera test, and
     * nothing at all if this frame lacks that name.
     */
    public static void drawSkeletons(Frame frame, Canvas canvas, DefaultSkeletonDrawer d, FrameDrawerConfig config) {
        if (frame.getScene().getUnitLatch().has()) {
            String name = frame.getScene().getUnitLatch().getName().get();
            Optional<Unit> ya = frame.findUnitByExactName(name);
            if (ya.isPresent()) {
                Unit u = ya.get();
                Set<Unit> unitsToDraw = frame.structureOf(u);              
                for (Unit unit : unitsToDraw) {
                    d.drawSkeleton(unit, canvas, false);
                }
            }
        } else {
            for (Unit unit : frame.getUnits()) {
                if (shouldDraw(unit, config)) {
                    d.drawSkeleton(unit, canvas, false);
                }
            }
        }
    }

    /**
     * Drawn only while handlers are activated and no point is captured on the current frame.
     */
    public static void drawHandlers(SVPresenter presenter, Canvas canvas, float sceneMulti) {

        if (presenter.handlersPresenter().areActivated() &&
                !presenter.selectionPresenter().capturedPoint(presenter.frame()).isPresent()) {
            for (AbstractHandler h : presenter.handlersPresenter().all()) {
                Drawers.ofHandler().draw(h, canvas, sceneMulti);
            }
        }
    }

    /**
     * Inverts the camera matrix and maps the scene rectangle through it; if that matrix only
     * translates by (10, 0), a 100 by 50 scene maps to (-10, 0, 90, 50).
     */
    private static RectF cameraRectangle(Scene scene, PictureMove cameraMovement) {
        Matrix m = GeneralMatrixUtils.matrix();
        cameraMovement.toMatrix(m);
        m.invert(m);
        RectF rr = new RectF(0, 0, scene.mSize.w, scene.mSize.h);
        m.mapRect(rr);
        return rr;
    }
}
