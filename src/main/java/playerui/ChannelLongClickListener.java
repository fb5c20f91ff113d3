/*
 * Toggles a channel's favourite status on a long press. The pressed row's JSON object is copied
 * into a string map keyed by the database's channel columns. That map is checked against the
 * favourites store for the current profile, then the entry is either removed or added, and a toast
 * names the channel. The channel list is then reloaded with a new load task so the screen reflects
 * the change.
 */
package playerui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

import database.DatabaseHelper;

import java.util.HashMap;

import org.json.JSONObject;

import settings.SettingsProvider;

/** A long press on a channel adds it to or removes it from the profile's favourites. */
public class ChannelLongClickListener implements AdapterView.OnItemLongClickListener {
    public final PlayStreamEPGActivity activity;

    public ChannelLongClickListener(PlayStreamEPGActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int row, long id) {
        // The row index is used directly as the index into channelsJson, so the list's rows must
        // follow that array's order.
        JSONObject channel = activity.channelsJson.optJSONObject(row);
        HashMap<String, String> map = new HashMap<>();
        for (String key : DatabaseHelper.CHANNEL_COLUMNS) {
            // optString gives an empty string for a missing key, so every column in the map gets a
            // value.
            map.put(key, channel.optString(key));
        }
        // Favourites are kept per profile, keyed by the stored profile id.
        String profileId = SettingsProvider.get().getString("ORT_PROFILE_ID", "");
        String name = map.get("name");
        if (activity.resumeDb.isFavorite(map.get("stream_id"), profileId)) {
            activity.resumeDb.removeFavorite(map.get("stream_id"), profileId);
            Toast.makeText(activity, name + " removed from Favorites", Toast.LENGTH_SHORT).show();
        } else {
            activity.resumeDb.addFavorite(map, profileId);
            Toast.makeText(activity, name + " added to Favorites", Toast.LENGTH_SHORT).show();
        }
        // Reloads the channel list so what is shown follows the favourite change.
        activity.new ChannelLoadTask().execute();
        // Returning true consumes the long press.
        return true;
    }
}
