/*
 * Turns the category and channel tables into lists of string maps for the live list screen.
 * getCategories puts two fixed pseudo-categories ahead of the stored live categories. getChannels
 * resolves a category name to its id, reads the channels through DatabaseHelper.getChannels and
 * copies each Channel's twelve fields into a map keyed by column name. Each call opens its own
 * DatabaseHelper and closes it before returning.
 */
package content;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import database.DatabaseHelper;
import model.Channel;

/** Categories and channels of the live list as string maps, read through DatabaseHelper. */
public class ChannelRepository {
    /** Favourites ("99999") and recent search ("99998") first, then the stored live categories. */
    public static ArrayList<HashMap<String, String>> getCategories(Context context) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // The fixed entries are added before any stored row, so they are always positions 0 and 1
        // of the returned list.
        list.add(category("99999", "Favorites"));
        list.add(category("99998", "Recent Search"));
        // Try-with-resources closes both the cursor and the helper, also when the query throws;
        // ordering by rowid keeps the order in which categories were stored.
        try (DatabaseHelper helper = new DatabaseHelper(context);
                Cursor c = helper.getReadableDatabase().query("categories",
                        new String[] {"category_id", "category_name"}, "type = ?", new String[] {"live"}, null, null,
                        "rowid")) {
            while (c.moveToNext()) {
                list.add(category(c.getString(0), c.getString(1)));
            }
        }
        return list;
    }

    /**
     * The channels of one category, given by its name or its id; sortMode "default" orders by
     * number, anything else by name. favouritesOnly is not used (callers pass false).
     */
    public static ArrayList<HashMap<String, String>> getChannels(Context context, boolean favouritesOnly, String type,
            String sortMode, String category) {
        // The given text doubles as the id when no category carries that name, so callers may pass
        // either. Example: "Sports" stored with id "12" queries category "12"; "12" matches no
        // name and stays "12".
        String categoryId = category;
        ArrayList<Channel> channels;
        try (DatabaseHelper helper = new DatabaseHelper(context)) {
            try (Cursor c = helper.getReadableDatabase().query("categories", new String[] {"category_id"},
                    "category_name = ?", new String[] {category}, null, null, null, "1")) {
                if (c.moveToFirst()) {
                    categoryId = c.getString(0);
                }
            }
            // DatabaseHelper.getChannels reads every row into a list before returning, so the list
            // stays usable after the helper is closed.
            channels = helper.getChannels(type, categoryId, sortMode);
        }
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (Channel ch : channels) {
            // The keys match DatabaseHelper.CHANNEL_COLUMNS, so a map built here can be handed to
            // addFavorite as it is.
            HashMap<String, String> map = new HashMap<>();
            map.put("num", ch.num);
            map.put("name", ch.name);
            map.put("stream_type", ch.streamType);
            map.put("stream_id", ch.streamId);
            map.put("stream_icon", ch.streamIcon);
            map.put("epg_channel_id", ch.epgChannelId);
            map.put("added", ch.added);
            map.put("category_id", ch.categoryId);
            map.put("custom_sid", ch.customSid);
            map.put("tv_archive", ch.tvArchive);
            map.put("direct_source", ch.directSource);
            map.put("tv_archive_duration", ch.tvArchiveDuration);
            list.add(map);
        }
        return list;
    }

    private static HashMap<String, String> category(String id, String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("category_id", id);
        map.put("category_name", name);
        return map;
    }
}
