package com.synolix.iptvthebest.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import settings.SettingsProvider;

/** Shared helpers: device checks, app prefs lookups and the date/time formats of the EPG. */
public class Methods {
    /**
     * Fixed width with the largest unit first, so stamps in this format sort correctly as plain
     * strings. compareTime, splitEpgRange and EpgDatabase rely on this.
     */
    private static final String STAMP = "yyyyMMddHHmmss";

    public static String getLogoIcon() {
        // Called from a static initializer, possibly before the application gave the settings a context.
        return SettingsProvider.hasContext() ? SettingsProvider.get().getString("ORT_LOGO_ICON", "") : "";
    }

    /**
     * Reads the stored flag rather than asking the system; false when it was never saved.
     */
    public static boolean isTvDevice() {
        return SettingsProvider.get().getBoolean("ORT_IS_TV_DEVICE", false);
    }

    /**
     * Asks the system for the current UI mode, unlike isTvDevice.
     */
    public static boolean isTelevision(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean useDefaultCategoryMode(Context context) {
        // True until some category mode is saved, whatever its value.
        return !appPrefs(context).contains("category_mode");
    }

    /** The recent channels, kept in the app prefs as a JSON array of channel objects. */
    public static ArrayList<HashMap<String, String>> getRecentSearches(Context context) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        String json = appPrefs(context).getString("recent_searches", null);
        // Nothing stored yet gives an empty list.
        if (json == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Android's org.json gives non-string values as text, e.g. 5 as "5".
                    map.put(key, object.getString(key));
                }
                list.add(map);
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    public static String getCurrentDateTime() {
        // The time 14:05:09 ends the stamp as "140509".
        return format(STAMP, new Date());
    }

    public static String getCurrentDate() {
        return format("yyyy-MM-dd", new Date());
    }

    public static String getCurrentMonth() {
        return format("MM", new Date());
    }

    /** "yyyy/MM/dd HH:mm:ss" to "yyyyMMddHHmmss"; unparsable text is returned as it is. */
    public static String parseEpgTime(String raw) {
        return convert(raw, "yyyy/MM/dd HH:mm:ss", STAMP);
    }

    /** Compares two yyyyMMddHHmmss stamps: "larger" when a is later, "smaller" when earlier, else "equal". */
    public static String compareTime(String a, String b) {
        // Plain string order, which matches time order only when both stamps are complete
        // yyyyMMddHHmmss.
        int result = a.compareTo(b);
        return result > 0 ? "larger" : result < 0 ? "smaller" : "equal";
    }

    public static String formatTime12(String stamp) {
        // Locale.US keeps AM/PM in English; a stamp ending "140509" gives "02:05 PM".
        return convert(stamp, STAMP, "hh:mm a");
    }

    public static String formatTime24(Context context, String text, String pattern) {
        // The context is not used. The pattern describes the input text.
        return convert(text, pattern, "HH:mm");
    }

    /** XMLTV "yyyyMMddHHmmss +zzzz" to local-time "yyyyMMddHHmmss". */
    public static String formatEpgTimestamp(String xmltv) {
        // Z reads an offset like "+0200", and the output is written in the device zone. "…120000
        // +0200" becomes "…100000" on a UTC device.
        return convert(xmltv, STAMP + " Z", STAMP);
    }

    /**
     * The window from now to {@code hours} later, kept inside a channel's EPG range
     * ("start,stop" in XMLTV times). Returns local yyyyMMddHHmmss {from, to}.
     */
    public static String[] splitEpgRange(String range, int hours) {
        // An empty range, as getEpgDates returns for a channel without programmes, has no parts[1]
        // and throws ArrayIndexOutOfBoundsException.
        String[] parts = range.split(",");
        String start = formatEpgTimestamp(parts[0].trim());
        String stop = formatEpgTimestamp(parts[1].trim());
        Calendar calendar = Calendar.getInstance();
        String now = format(STAMP, calendar.getTime());
        // Rolls over days: 23:00 plus 2 hours gives 01:00 of the next day.
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        String later = format(STAMP, calendar.getTime());
        // Takes the later of now and start, and the earlier of later and stop. After the guide's
        // end, from can lie past to.
        return new String[] {
                now.compareTo(start) > 0 ? now : start,
                later.compareTo(stop) < 0 ? later : stop};
    }

    private static SharedPreferences appPrefs(Context context) {
        return context.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
    }

    private static String format(String pattern, Date date) {
        // A new formatter on every call, because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static String convert(String text, String from, String to) {
        try {
            return format(to, new SimpleDateFormat(from, Locale.US).parse(text));
        } catch (ParseException e) {
            // Callers can receive text still in the input format, so they cannot assume the output
            // pattern.
            return text;
        }
    }
}
