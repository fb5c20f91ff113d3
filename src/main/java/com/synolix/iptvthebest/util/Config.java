package com.synolix.iptvthebest.util;

import org.json.JSONArray;

/** Process-wide player settings: HTTP agent, ads switch, app prefs name, last favourites list. */
public class Config {
    /**
     * Used as the User-Agent wherever a caller passes it to DataSourceUtil; a change only reaches
     * data sources built afterwards.
     */
    public static String userAgent = "Mozilla/5.0 (Linux; Android 14) ExoPlayer";
    public static boolean adsEnabled = false;
    /** Also the name of the app's SharedPreferences file. */
    public static final String BUNDLE_ID = "com.synolix.iptvthebest";
    /**
     * Null until something assigns it, so readers must check.
     */
    public static JSONArray favoritesJson;
}
