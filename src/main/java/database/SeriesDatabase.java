/*
 * Holds per-stream series positions in series.db, keyed by stream_key so each stream has at most
 * one row; removal is the only operation offered.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The series watch history "series.db", keyed by stream. */
public class SeriesDatabase extends SQLiteOpenHelper {
    public SeriesDatabase(Context context) {
        super(context, "series.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history(stream_key TEXT PRIMARY KEY, series_id TEXT, position TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public void deleteHistory(String streamKey) {
        // Deleting a key that is not stored changes no rows and raises no error.
        getWritableDatabase().delete("history", "stream_key = ?", new String[] {streamKey});
    }
}
