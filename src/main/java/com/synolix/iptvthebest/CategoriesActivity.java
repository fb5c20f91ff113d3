package com.synolix.iptvthebest;

/** The categories screen's shared state: set when its list must be reloaded. */
public class CategoriesActivity {
    /**
     * Static, so it lives for the process and is shared by every screen.
     */
    public static boolean reloadRequired;
}
