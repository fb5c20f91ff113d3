/*
 * Holds one shared settings store. init must run with a context before any getter or setter,
 * because every call opens the preference file through the stored application context. Each read
 * and write fetches the SharedPreferences again, and each write commits synchronously.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

/** App-wide settings kept in the SharedPreferences file "ort_settings"; writes commit at once. */
public class SettingsProvider {
    private static final SettingsProvider INSTANCE = new SettingsProvider();
    /**
     * Static, so one context serves all callers. It stays null until init, and any read or write
     * before init throws NullPointerException.
     */
    private static Context appContext;

    public static void init(Context context) {
        // Storing the application context means the store does not keep a reference to whichever
        // activity called init.
        appContext = context.getApplicationContext();
    }

    /** True once init has given the store a context. */
    public static boolean hasContext() {
        return appContext != null;
    }

    public static SettingsProvider get() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences("ort_settings", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public int getInt(String key) {
        // A missing key reads as 0.
        return prefs().getInt(key, 0);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void putString(String key, String value) {
        // commit blocks until the value is written, so the next read sees it.
        prefs().edit().putString(key, value).commit();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }
}
