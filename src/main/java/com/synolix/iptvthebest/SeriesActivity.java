package com.synolix.iptvthebest;

import org.json.JSONArray;

/** The series screen's shared state: the playing series, its episodes and the current episode. */
public class SeriesActivity {
    /**
     * Process-wide statics: an empty id and an empty array until a series is set.
     */
    public static String seriesId = "";
    public static int episodePosition;
    public static JSONArray episodes = new JSONArray();
}
