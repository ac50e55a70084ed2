package ru.prinoto.stickman.units.drawers;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;

import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.GraphicUtils;

import ru.prinoto.stickman.features.editor.widgets.presenters.SVPresenter;
import ru.prinoto.stickman.units.Unit;

public abstract class AbstractDrawer {

    /**
     * Shared per drawer instance and reset or re-set before each use, so one instance must not
     * draw on two threads at once.
     */
    Paint mAlphaPaint = new Paint();
    Paint mOpsPaint = new Paint();

    /**
     * The layer save flag is chosen once from the platform version and shared by every drawer's
     * saveLayer call.
     */
    static final int CANVAS_FLAG = EnvUtils.isVersionPie() ? Canvas.ALL_SAVE_FLAG : Canvas.HAS_ALPHA_LAYER_SAVE_FLAG;

    /**
     *
     * @param svPresenter - some drawers may need to access the current unit selection which is a UI-layer concept
     * @param unit
     * @param canvas
     * @param cfg
     */
    public abstract void draw(SVPresenter svPresenter, Unit unit, Canvas canvas, UnitDrawerConfig cfg);

    /**
     * Returns the pale filter only while the scene's latch holds this unit's root master name,
     * otherwise null, which leaves colors unchanged.
     */
    private static ColorFilter addComplimentaryColorFilter(Unit unit) {
        // pale overlay for a unit on top of which some unit is being dragged
        ColorFilter complementaryFilter = null;
        if (unit.getScene().getUnitLatch().is(unit.getRootMaster().getName())) {
            complementaryFilter = GraphicUtils.sPaleFilter;
        }

        return complementaryFilter;
    }

    public abstract void update();
}
