/*
 * Keeps one sale's timeline in shared preferences: a scheduled start, then an actual start and end
 * written the first time the state is checked after that start has passed. Callers schedule
 * through scheduleOrActivate, doScheduleInSeconds or startNow, then poll updateSaleState or
 * shouldShow, which report SCHEDULED, then ONGOING for one hour, then FINISHED. resetAll clears
 * the timeline but not the stored sale source.
 */
package ru.prinoto.stickman.billing_v3.subs;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lansatro.commons.utils.PrefUtils;

import java.util.Optional;

public class SalePlanner {

    private static final String TAG = "SalePlanner";
    public static final String SALE_SCHEDULED_START_TIMESTAMP = "stickman.sale_scheduled_timestamp";
    public static final String SALE_ACTUAL_START_TIMESTAMP = "stickman.sale_actual_timestamp_start";
    public static final String SALE_ACTUAL_END_TIMESTAMP = "stickman.sale_actual_timestamp_end";
    public static final String SALE_WAS_DISMISSED = "stickman.sale_dismissed";

    public enum SALE_STATE {
        SCHEDULED,
        ONGOING,
        FINISHED
    }

    public enum SALE_SOURCE {
        INITIAL,
        FROM_CONFIG,
        REQUESTED
    }

    private static final long INITIAL_DELAY_SEC = 24 * 60 * 60;
    private static final long DURATION_SEC = 60 * 60;

    /**
     * The first call, with nothing scheduled, plans a sale one day away and marks it INITIAL.
     * Later calls only evaluate the stored timeline.
     */
    public static SALE_STATE scheduleOrActivate() {
        if (isScheduled()) {
            return updateSaleState();
        } else {
            return doSchedule();
        }
    }

    private static SALE_STATE doSchedule() {
        recordSaleSource(SALE_SOURCE.INITIAL);
        return doScheduleInSeconds(INITIAL_DELAY_SEC);
    }

    /**
     * Only writes the scheduled start and keeps any existing actual start and end, so callers
     * wanting a fresh sale call resetAll first. For 30 seconds the start becomes now plus 30,000
     * ms.
     */
    public static SALE_STATE doScheduleInSeconds(long seconds) {
        long ts = System.currentTimeMillis() + seconds * 1000;
        Log.d(TAG, "Sale scheduled in " + seconds + " seconds");
        scheduleSaleAfterTimestamp(ts);

        return SALE_STATE.SCHEDULED;
    }

    /**
     * Activation is lazy. For example, a sale scheduled at T and first checked at T plus 10
     * minutes runs until T plus 70 minutes, and after that FINISHED is returned. With no scheduled
     * key, the default 0 is already in the past.
     */
    public static SALE_STATE updateSaleState() {
        long ts = System.currentTimeMillis();
        if (ts <  PrefUtils.getPrefs().getLong(SALE_SCHEDULED_START_TIMESTAMP, 0)) {
            Log.d(TAG, "tryActivate: scheduled, not activated yet");
            return SALE_STATE.SCHEDULED;
        }

        long actualSaleTs = PrefUtils.getPrefs().getLong(SALE_ACTUAL_START_TIMESTAMP, 0);
        long actualE = PrefUtils.getPrefs().getLong(SALE_ACTUAL_END_TIMESTAMP, 0);

        if (actualSaleTs == 0) {
            PrefUtils.writeLong(SALE_ACTUAL_START_TIMESTAMP, ts);
            PrefUtils.writeLong(SALE_ACTUAL_END_TIMESTAMP, ts + secToMs(DURATION_SEC));
            Log.d(TAG, "tryActivate: scheduled sale at " + ts / 1000 + " for " + DURATION_SEC + " seconds");
            return SALE_STATE.ONGOING;
        } else {
            if (ts < actualE) {
                Log.d(TAG, "tryActivate: sale ongoing");
                return SALE_STATE.ONGOING;
            } else {
                Log.d(TAG, "tryActivate: sale finished");
                return SALE_STATE.FINISHED;
            }
        }
    }

    public static boolean shouldShow() {
        SALE_STATE state = updateSaleState();
        return state == SALE_STATE.ONGOING;
    }

    public static long getSaleEndTimestamp() {
        return getActualSaleTimestamp() + secToMs(DURATION_SEC);
    }

    public static long getActualSaleTimestamp() {
        return PrefUtils.getPrefs().getLong(SALE_ACTUAL_START_TIMESTAMP, -1);
    }

    public static void scheduleSaleAfterTimestamp(long ts) {
        PrefUtils.writeLong(SALE_SCHEDULED_START_TIMESTAMP, ts);
    }

    public static boolean isScheduled() {
        SharedPreferences p = PrefUtils.getPrefs();
        return p.contains(SALE_SCHEDULED_START_TIMESTAMP);
    }

    public static void resetAll() {
        PrefUtils.getPrefs().edit()
                .remove(SALE_SCHEDULED_START_TIMESTAMP)
                .remove(SALE_ACTUAL_START_TIMESTAMP)
                .remove(SALE_ACTUAL_END_TIMESTAMP)
                .commit();
    }

    /**
     * True when an actual start was recorded less than 24 hours ago, whether or not that sale is
     * still running.
     */
    public static boolean hadSaleToday() {
        long startTs = PrefUtils.getPrefs().getLong(SALE_ACTUAL_START_TIMESTAMP, 0);
        if (startTs == 0) {
            return false;
        }

        return nowTs() - startTs < secToMs(24 * 60 * 60);
    }

    /**
     * Scheduling at the current time means the next updateSaleState call opens a one-hour sale at
     * once.
     */
    public static void startNow(SALE_SOURCE source) {
        resetAll();

        scheduleSaleAfterTimestamp(nowTs());
        recordSaleSource(source);
    }

    private static void recordSaleSource(SALE_SOURCE source) {
        PrefUtils.writeString("sale_source", source.toString());
    }

    public static Optional<SALE_SOURCE> getSaleSource() {
        String val = PrefUtils.getString("sale_source");
        if (TextUtils.isEmpty(val)) {
            return Optional.empty();
        } else {
            // valueOf throws IllegalArgumentException if the stored text is not one of the enum
            // names.
            return Optional.of(SALE_SOURCE.valueOf(val));
        }
    }

    public static long nowTs() {
        return System.currentTimeMillis();
    }

    public static long secToMs(long sec) {
        return sec * 1000L;
    }
}
