/*
 * Turns SalePlanner's sale end timestamp into whole seconds left, never negative.
 */
package ads;

import ru.prinoto.stickman.billing_v3.subs.SalePlanner;

/**
 * Time left of the sale that SalePlanner keeps.
 */
public class Trial {

    /**
     * Seconds until the current sale ends; 0 when it has ended or none was started.
     */
    public static long timeUntilSaleEnds() {
        long millis = SalePlanner.getSaleEndTimestamp() - SalePlanner.nowTs();
        // Integer division drops the fraction, so 1999 ms left gives 1. An end in the past gives a
        // negative value, which max raises to 0.
        return Math.max(0, millis / 1000);
    }
}
