package playerui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synolix.iptvthebest.PlayStreamEPGActivity;
import com.synolix.iptvthebest.R;
import com.synolix.iptvthebest.util.Methods;

import java.util.ArrayList;
import java.util.HashMap;

/** The EPG list beside the player: "start - end" and title of each programme map. */
public class EpgAdapter extends BaseAdapter {
    public final PlayStreamEPGActivity activity;
    public final ArrayList<HashMap<String, String>> list;

    public EpgAdapter(PlayStreamEPGActivity activity, ArrayList<HashMap<String, String>> list) {
        this.activity = activity;
        this.list = list;
    }

    /**
     * A programme's "start - end"; a 14-digit stamp (yyyyMMddHHmmss) is shown as 12-hour time,
     * other text as is. Without an end (the "unavailable" row) only the start is shown.
     */
    public static String timeRange(HashMap<String, String> programme) {
        // The end is formatted first so its emptiness can be tested. Start "Unavailable" with end
        // "" gives just "Unavailable".
        String end = time(programme.get("end"));
        return time(programme.get("start")) + (end.isEmpty() ? "" : " - " + end);
    }

    private static String time(String text) {
        // Only exactly 14 digits are reformatted. Any other text, including shorter digit runs,
        // passes through unchanged.
        return text.matches("\\d{14}") ? Methods.formatTime12(text) : text;
    }

    @Override
    public int getCount() {
        return list.size();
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
        // Reuses a recycled row when one is offered. Inflating with the parent and false takes its
        // layout params without attaching.
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.row_epg, parent, false);
        HashMap<String, String> programme = list.get(position);
        ((TextView) row.findViewById(R.id.row_epg_time)).setText(timeRange(programme));
        ((TextView) row.findViewById(R.id.row_epg_title)).setText(programme.get("title"));
        return row;
    }
}
