/*
 * Supplies drawers, each held in a DumbThreadLocal built from a supplier lambda. of returns the
 * speech-bubble drawer for units of type SPEECH_BUBBLE and the general unit drawer for every other
 * type.
 */
package ru.prinoto.stickman.units.drawers;

import com.lansatro.commons.utils.DumbThreadLocal;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.UnitsFactory;

public class Drawers {

    private final static DumbThreadLocal<UnitDrawer> sUnitDrawer = new DumbThreadLocal<>(() -> new UnitDrawer());
    private final static DumbThreadLocal<SpeechBubbleDrawer> sSpeechDrawer = new DumbThreadLocal<>(() -> new SpeechBubbleDrawer());
    /**
     * The application instance is passed as the Context because the HandlerDrawer constructor
     * decodes bitmap resources through it.
     */
    private final static DumbThreadLocal<HandlerDrawer> sHandlerDrawer = new DumbThreadLocal<>(() -> new HandlerDrawer(StickmanApp.sInstance));

    /**
     * The returned drawer is the held instance, not a new one, so it keeps Paint state between
     * calls.
     */
    public static AbstractDrawer of(@Nonnull Unit unit) {
        if (unit.getType() == UnitsFactory.TYPE.SPEECH_BUBBLE) {
            return sSpeechDrawer.get();
        } else {
            return sUnitDrawer.get();
        }
    }

    public static HandlerDrawer ofHandler() {
        return sHandlerDrawer.get();
    }

}
