/*
 * Creates iptv.db with four tables and offers the reads and writes the player needs on them.
 * channels and favorites share CHANNEL_SCHEMA, favorites adding a leading profile_id, so both are
 * read by readChannels through the same CHANNEL_COLUMNS order by index. Resume rows are keyed by
 * stream_key, so saving a position replaces the earlier one. Each query method closes its cursor
 * before returning.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import model.Channel;

/** The main database "iptv.db": channels, categories, favourites per profile and resume positions. */
public class DatabaseHelper extends SQLiteOpenHelper {
    /** The channel columns, in the order the channels and favorites tables keep them. */
    public static final String[] CHANNEL_COLUMNS = {"num", "name", "stream_type", "stream_id", "stream_icon",
            "epg_channel_id", "added", "category_id", "custom_sid", "tv_archive", "direct_source",
            "tv_archive_duration"};
    /**
     * The column order here must match CHANNEL_COLUMNS, because readChannels reads columns by
     * index 0 to 11.
     */
    private static final String CHANNEL_SCHEMA = "num INTEGER, name TEXT, stream_type TEXT, stream_id TEXT, "
            + "stream_icon TEXT, epg_channel_id TEXT, added TEXT, category_id TEXT, custom_sid TEXT, "
            + "tv_archive TEXT, direct_source TEXT, tv_archive_duration TEXT";

    public DatabaseHelper(Context context) {
        // Version 1 with an empty onUpgrade means onCreate runs only when the file does not exist
        // yet, so a schema change here reaches only fresh installs unless the version is raised.
        super(context, "iptv.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE channels(" + CHANNEL_SCHEMA + ")");
        db.execSQL("CREATE TABLE categories(category_id TEXT, category_name TEXT, type TEXT)");
        // profile_id comes first and the channel columns follow, so each row is one channel in one
        // profile's favourites.
        db.execSQL("CREATE TABLE favorites(profile_id TEXT, " + CHANNEL_SCHEMA + ")");
        // The primary key on stream_key is what lets saveResume replace a stream's earlier
        // position.
        db.execSQL("CREATE TABLE resume(title TEXT, stream_key TEXT PRIMARY KEY, position TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /** The channel's EPG id, or "" when the stream is unknown. */
    public String getEpgChannelId(String streamId) {
        try (Cursor c = getReadableDatabase().query("channels", new String[] {"epg_channel_id"},
                "stream_id = ?", new String[] {streamId}, null, null, null, "1")) {
            // Both a missing row and a row whose epg_channel_id is NULL give "".
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        }
    }

    public void saveResume(String title, String streamKey, String position) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("stream_key", streamKey);
        values.put("position", position);
        // CONFLICT_REPLACE deletes any row with the same stream_key before inserting, so each
        // stream keeps one position.
        getWritableDatabase().insertWithOnConflict("resume", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteResume(String streamKey) {
        getWritableDatabase().delete("resume", "stream_key = ?", new String[] {streamKey});
    }

    /** The stored position in ms, 0 when none. */
    public int getResumePosition(String streamKey) {
        try (Cursor c = getReadableDatabase().query("resume", new String[] {"position"}, "stream_key = ?",
                new String[] {streamKey}, null, null, null)) {
            // The position is stored as text and parsed here; "125000" gives 125000 ms.
            return c.moveToFirst() ? Integer.parseInt(c.getString(0)) : 0;
        }
    }

    /** The profile's favourites; sortMode "default" orders by number, anything else by name. */
    public ArrayList<Channel> getFavorites(String sortMode, String profileId) {
        return readChannels(getReadableDatabase().query("favorites", CHANNEL_COLUMNS, "profile_id = ?",
                new String[] {profileId}, null, null, order(sortMode)));
    }

    /** One category's channels; type "all" takes every stream type. */
    public ArrayList<Channel> getChannels(String type, String categoryId, String sortMode) {
        // Example: type "live" and category "5" give WHERE category_id = '5' AND stream_type =
        // 'live'; "all" drops the type test.
        boolean all = type.equals("all");
        return readChannels(getReadableDatabase().query("channels", CHANNEL_COLUMNS,
                all ? "category_id = ?" : "category_id = ? AND stream_type = ?",
                all ? new String[] {categoryId} : new String[] {categoryId, type}, null, null, order(sortMode)));
    }

    public boolean isFavorite(String streamId, String profileId) {
        try (Cursor c = getReadableDatabase().query("favorites", new String[] {"stream_id"},
                "stream_id = ? AND profile_id = ?", new String[] {streamId, profileId}, null, null, null)) {
            // Any matching row makes the channel a favourite for that profile.
            return c.moveToFirst();
        }
    }

    /** Adds a channel map (the twelve channel keys) to the profile's favourites. */
    public void addFavorite(HashMap<String, String> channel, String profileId) {
        ContentValues values = new ContentValues();
        values.put("profile_id", profileId);
        // A column missing from the map gives null, which is stored as NULL.
        for (String column : CHANNEL_COLUMNS) {
            values.put(column, channel.get(column));
        }
        getWritableDatabase().insert("favorites", null, values);
    }

    public void removeFavorite(String streamId, String profileId) {
        getWritableDatabase().delete("favorites", "stream_id = ? AND profile_id = ?",
                new String[] {streamId, profileId});
    }

    private static String order(String sortMode) {
        // "default" gives ORDER BY num, any other mode ORDER BY name; num is INTEGER, so "10"
        // sorts after "9".
        return sortMode.equals("default") ? "num" : "name";
    }

    /** Reads and closes a cursor over CHANNEL_COLUMNS. */
    private static ArrayList<Channel> readChannels(Cursor c) {
        ArrayList<Channel> list = new ArrayList<>();
        // Try-with-resources on the parameter closes the cursor once all rows are read or on an
        // exception.
        try (c) {
            while (c.moveToNext()) {
                Channel ch = new Channel();
                // num is an INTEGER column; getString returns its text form, as Channel keeps
                // every field as text.
                ch.num = c.getString(0);
                ch.name = c.getString(1);
                ch.streamType = c.getString(2);
                ch.streamId = c.getString(3);
                ch.streamIcon = c.getString(4);
                ch.epgChannelId = c.getString(5);
                ch.added = c.getString(6);
                ch.categoryId = c.getString(7);
                ch.customSid = c.getString(8);
                ch.tvArchive = c.getString(9);
                ch.directSource = c.getString(10);
                ch.tvArchiveDuration = c.getString(11);
                list.add(ch);
            }
        }
        return list;
    }
}
