/*
 * Keeps a table of recordings in recordings.db; addRecording appends one row per call, every value
 * including duration and date held as text.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The list of recordings "recordings.db". */
public class RecordingDatabase extends SQLiteOpenHelper {
    public RecordingDatabase(Context context) {
        super(context, "recordings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column is a key, so each addRecording call adds a new row, even for a path already
        // listed.
        db.execSQL("CREATE TABLE recordings(path TEXT, channel_name TEXT, url TEXT, status TEXT, duration TEXT, "
                + "date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public void addRecording(String path, String channelName, String url, String status, String duration,
            String date) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("channel_name", channelName);
        values.put("url", url);
        values.put("status", status);
        values.put("duration", duration);
        values.put("date", date);
        getWritableDatabase().insert("recordings", null, values);
    }
}
