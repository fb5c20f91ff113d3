package tasks;

import android.view.View;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

import org.json.JSONObject;

import settings.SettingsProvider;

/** Shows the EPG of the channel selected in the side list, without playing it. */
public class SelectedChannelEpgRunnable implements Runnable {
    private final PlayStreamEPGActivity activity;

    public SelectedChannelEpgRunnable(PlayStreamEPGActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // optJSONObject gives null for an invalid (-1) or out-of-range position.
        JSONObject row = activity.channelsJson.optJSONObject(activity.channelListView.getSelectedItemPosition());
        if (row == null) {
            return;
        }
        String name = row.optString("name");
        activity.whichChEpgView.setVisibility(View.VISIBLE);
        activity.whichChEpgView.setText(name);
        // Other panels, or xtreamcodes and otr while an update runs, show only the channel name.
        String panel = SettingsProvider.get().getString("ORT_WHICH_PANEL", "xtreamcodes");
        // As the screen's other EPG updates: the database is read only while no EPG update runs.
        if ((panel.equals("xtreamcodes") || panel.equals("otr")) && SettingsProvider.get().getInt("ORT_PROCESS_STATUS") == 0) {
            activity.showEpgFromDb(activity.resumeDb.getEpgChannelId(row.optString("stream_id")), "yes");
        } else if (panel.equals("ezserver")) {
            // The name is stored before the server load starts.
            activity.lastChannelName = name;
            activity.loadEpgFromServer();
        }
    }
}
