/*
 * Reads and writes string settings through one default SharedPreferences. Typed getters cover the
 * expire time and two boolean switches. put uses apply, which updates the in-memory values at once
 * and writes to disk in the background.
 */
package com.oblavik.cskqr.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.oblavik.cskqr.App;

/**
 * The app's settings, kept in the default shared preferences under the keys of the preference
 * screens.
 */
public class CacheConfig {

    /** Seconds a shared file stays available, as text. */
    public static final String KEY_FILE_EXPIRETIME = "pref_file_expiretime";
    public static final String KEY_AUTO_OPEN = "pref_auto_open";
    public static final String KEY_MOBILE_NETWORK = "pref_mobile_network";

    /**
     * 24 * 60 * 60 = 86400 seconds, kept as the text "86400" to match the string form of the
     * setting.
     */
    private static final String ONE_DAY = String.valueOf(24 * 60 * 60);

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }

    public static String get(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void put(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static String getDuration() {
        return get(KEY_FILE_EXPIRETIME, ONE_DAY);
    }

    public static boolean isAutoOpenEnabled() {
        // Both switches stay off until set. They are stored as booleans, and getString on such a
        // key would throw ClassCastException, so they are not read through get.
        return getPreferences().getBoolean(KEY_AUTO_OPEN, false);
    }

    public static boolean isMobileNetworkAllowed() {
        return getPreferences().getBoolean(KEY_MOBILE_NETWORK, false);
    }
}
