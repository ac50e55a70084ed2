/*
 * Each check reads the telephony service again and caches nothing, so results follow the current
 * network.
 */
package com.lansatro.commons.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The user's country, taken from the phone's network or SIM (ISO code in lower case, "" when
 * neither tells), and the rules that depend on it.
 */
public class CountryPolicy {

    /**
     * @return the ISO country code in lower case, such as "br", or "" if unknown
     */
    public static String getCountryByPhone() {
        TelephonyManager tm = (TelephonyManager) StaticContextHolder.mCtx
                .getSystemService(Context.TELEPHONY_SERVICE);
        // When the telephony service is not available, the country counts as unknown.
        if (tm == null) {
            return "";
        }
        String country = tm.getNetworkCountryIso();
        // The network's country comes first; the SIM's is used only when the network gives none.
        if (TextUtils.isEmpty(country)) {
            country = tm.getSimCountryIso();
        }
        // Lower-cased with Locale.US, so the result does not depend on the device language: "BR"
        // becomes "br".
        return country == null ? "" : country.toLowerCase(Locale.US);
    }

    public static boolean isBrazil() {
        return "br".equals(getCountryByPhone());
    }

    public static boolean isUSA() {
        return "us".equals(getCountryByPhone());
    }

    public static boolean isUnknown() {
        return getCountryByPhone().isEmpty();
    }

    public static boolean isRussianLocale() {
        // Uses the device language, not the phone's country, so it can disagree with the country
        // checks.
        return "ru".equals(Locale.getDefault().getLanguage());
    }

    /**
     * No country gets free access: purchases stay required everywhere.
     */
    public static boolean shouldGiveFreeAccess() {
        return false;
    }
}
