/*
 * Fills the description panel when an EPG row is clicked. The clicked row's programme map supplies
 * the title, the formatted time range and the description, and the second description view is then
 * made visible.
 */
package playerui;

import android.view.View;
import android.widget.AdapterView;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

import java.util.HashMap;

/** A click on an EPG row shows that programme's title, time and description in the description panel. */
public class EpgItemClickListener implements AdapterView.OnItemClickListener {
    public final PlayStreamEPGActivity activity;

    public EpgItemClickListener(PlayStreamEPGActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
        // The row index reads epgList directly, so that list must be the one the adapter shows, in
        // the same order.
        HashMap<String, String> programme = activity.epgList.get(row);
        activity.epgTitleView.setText(programme.get("title"));
        activity.epgTimeView.setText(EpgAdapter.timeRange(programme));
        activity.programDesc2View.setText(programme.get("description"));
        activity.programDesc2View.setVisibility(View.VISIBLE);
    }
}
