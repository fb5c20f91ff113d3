/*
 * Keeps saved login profiles in profiles.db, one row per name, and reads one back into a Profile.
 * Values are written and read as stored; decoding is left to the caller.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import model.Profile;

/** The login profiles "profiles.db"; values are stored as Encrypt.encrypt gives them. */
public class ProfileDatabase extends SQLiteOpenHelper {
    public ProfileDatabase(Context context) {
        super(context, "profiles.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on name allows one profile per name.
        db.execSQL("CREATE TABLE profiles(name TEXT PRIMARY KEY, server TEXT, username TEXT, password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /** The named profile, or one of empty strings when there is none. */
    public Profile getProfile(String name) {
        // Profile fields start as "", so an unknown name yields a profile of empty strings rather
        // than null.
        Profile profile = new Profile();
        try (Cursor c = getReadableDatabase().query("profiles", new String[] {"name", "server", "username", "password"},
                "name = ?", new String[] {name}, null, null, null)) {
            // The primary key means at most one row can match.
            if (c.moveToFirst()) {
                profile.name = c.getString(0);
                profile.server = c.getString(1);
                profile.username = c.getString(2);
                profile.password = c.getString(3);
            }
        }
        return profile;
    }
}
