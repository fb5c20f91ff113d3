/*
 * Supplies the rows of the side channel list from a list of channel maps. Each row shows the map's
 * num, name and stream_icon, the icon loaded by Glide. Recycled row views are reused, so every
 * field is set again for each position.
 */
package playerui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.synolix.iptvthebest.PlayStreamEPGActivity;
import com.synolix.iptvthebest.R;

import java.util.ArrayList;
import java.util.HashMap;

/** The side channel list: number, icon and name of each channel map (a null list is empty). */
public class ChannelAdapter extends BaseAdapter {
    public final PlayStreamEPGActivity activity;
    public final ArrayList<HashMap<String, String>> list;

    public ChannelAdapter(PlayStreamEPGActivity activity, ArrayList<HashMap<String, String>> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView are only asked for positions below this
        // count.
        return list == null ? 0 : list.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; otherwise the layout is inflated with the parent for its
        // layout parameters but not attached, as ListView attaches it itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.row_channel, parent, false);
        HashMap<String, String> map = list.get(position);
        ((TextView) row.findViewById(R.id.row_ch_num)).setText(map.get("num"));
        ((TextView) row.findViewById(R.id.row_ch_name)).setText(map.get("name"));
        ImageView imageView = row.findViewById(R.id.row_ch_icon);
        // Glide tied to the activity follows its lifecycle; the placeholder shows while loading or
        // when the icon cannot be loaded, and a new load into a reused view replaces the earlier
        // one.
        Glide.with(activity).load(map.get("stream_icon")).centerCrop().placeholder(R.drawable.xciptv_tv).into(imageView);
        return row;
    }
}
