/*
 * Wraps the FinacriPrefs shared preferences for string values. Instance methods handle the intro
 * value and the device token fields, and the static pair reads or writes any key without an
 * instance. Each getInstance call makes a new wrapper over the same named file. Writes use apply,
 * so they are saved asynchronously.
 */
package com.daldelin.www.finacri.Tools;

import android.content.Context;
import android.content.SharedPreferences;

public class GetPrefs {
    /**
     * These key names are for callers to pass to the static accessors.
     */
    public static final String WalkThrough = "WalkThrough";
    public static final String WalkThroughUser = "WalkThroughUser";
    private static final String PREFS_NAME = "FinacriPrefs";

    private final SharedPreferences prefs;

    private GetPrefs(Context context) {
        prefs = prefs(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static GetPrefs getInstance(Context context) {
        return new GetPrefs(context);
    }

    public void saveintro(String value) {
        prefs.edit().putString("intro", value).apply();
    }

    public void saveDeviceToken(String token) {
        prefs.edit().putString("device_token", token).apply();
    }

    public String getDeviceToken() {
        // This returns an empty string when no token has been saved.
        return prefs.getString("device_token", "");
    }

    public void saveDeviceTokenStatus(String status) {
        prefs.edit().putString("device_token_status", status).apply();
    }

    public String getDeviceTokenStatus() {
        return prefs.getString("device_token_status", "");
    }

    public static String getStringValue(String key, String defaultValue, Context context) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void setStringValue(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }
}
