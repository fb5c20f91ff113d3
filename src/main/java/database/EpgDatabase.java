/*
 * Stores guide programmes in epg.db and answers the two reads the player makes: a channel's whole
 * guide range and its programmes within a time window. Stored times carry a zone offset, so every
 * comparison first converts them to local yyyyMMddHHmmss through Methods.formatEpgTimestamp; those
 * fixed-width digit strings then sort in time order as plain strings. getEpgDates output is the
 * range format Methods.splitEpgRange takes, and its result is the window getPrograms takes.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synolix.iptvthebest.util.Methods;

import java.util.ArrayList;

import db.EpgData;

/** The guide database "epg.db": programmes per channel with XMLTV times ("yyyyMMddHHmmss +zzzz"). */
public class EpgDatabase extends SQLiteOpenHelper {
    public EpgDatabase(Context context) {
        super(context, "epg.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE programmes(channel_id TEXT, start TEXT, stop TEXT, title TEXT, description TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /** "earliest start,latest stop" of the channel (XMLTV strings), "" when it has no programmes. */
    public String getEpgDates(String channelId) {
        String first = null;
        String last = null;
        try (Cursor c = getReadableDatabase().query("programmes", new String[] {"start", "stop"},
                "channel_id = ?", new String[] {channelId}, null, null, null)) {
            while (c.moveToNext()) {
                // Comparing the converted local stamps rather than the raw strings keeps the order
                // right when rows carry different offsets.
                if (first == null || local(c.getString(0)).compareTo(local(first)) < 0) {
                    first = c.getString(0);
                }
                if (last == null || local(c.getString(1)).compareTo(local(last)) > 0) {
                    last = c.getString(1);
                }
            }
        }
        // The raw stored strings are returned, not the converted ones; the caller converts them
        // again.
        return first == null ? "" : first + "," + last;
    }

    /** The channel's programmes, by start, that overlap the local yyyyMMddHHmmss window from..to. */
    public ArrayList<EpgData.Programme> getPrograms(String from, String to, String channelId) {
        ArrayList<EpgData.Programme> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("programmes",
                new String[] {"start", "stop", "title", "description"}, "channel_id = ?",
                new String[] {channelId}, null, null, "start")) {
            while (c.moveToNext()) {
                EpgData.Programme programme = new EpgData.Programme();
                programme.start = c.getString(0);
                programme.stop = c.getString(1);
                programme.title = c.getString(2);
                programme.description = c.getString(3);
                // A programme is kept when it ends after from and starts before to; one ending
                // exactly at from or starting exactly at to is left out.
                if (local(programme.stop).compareTo(from) > 0 && local(programme.start).compareTo(to) < 0) {
                    list.add(programme);
                }
            }
        }
        return list;
    }

    private static String local(String xmltv) {
        return Methods.formatEpgTimestamp(xmltv);
    }
}
