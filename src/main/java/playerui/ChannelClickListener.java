/*
 * Reads the clicked channel from activity.channelsJson by row index, writes the activity's
 * current-channel fields and then starts playback with the player named in ORT_WHICH_PLAYER. The
 * EPG source then depends on ORT_WHICH_PANEL. The row index must match the order of channelsJson
 * for the right channel to play.
 */
package playerui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.synolix.iptvthebest.PlayStreamEPGActivity;
import com.synolix.iptvthebest.encryption.Encrypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import settings.SettingsProvider;

/**
 * A click on a channel of the side list plays it, its stream URL built as nextChannel() builds
 * it, and loads its EPG; a click on the channel already playing goes full screen.
 */
public class ChannelClickListener implements AdapterView.OnItemClickListener {
    public final PlayStreamEPGActivity activity;

    /** The int names the caller only. */
    public ChannelClickListener(PlayStreamEPGActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
        SettingsProvider settings = SettingsProvider.get();
        try {
            JSONObject channel = activity.channelsJson.getJSONObject(row);
            // The check runs before streamId is overwritten, so it compares against the channel
            // currently playing.
            if (channel.getString("stream_id").equals(activity.streamId)) {
                activity.enterFullscreen();
                return;
            }
            // The activity's fields are updated before playback so other handlers see the new
            // channel.
            activity.position = row;
            activity.channelName = channel.getString("name");
            activity.iconUrl = channel.getString("stream_icon");
            activity.streamId = channel.getString("stream_id");
            // An empty direct_source means the URL is built from the profile. Example: server S,
            // username "a b", password "p@1", stream 42, format "ts" give
            // "S/live/a+b/p%401/42.ts".
            if (channel.getString("direct_source").equals("")) {
                activity.streamUrl = Encrypt.decrypt(settings.getString("ORT_PROFILE_SERVER", "")) + "/live/"
                        + encode(Encrypt.decrypt(settings.getString("ORT_PROFILE_USERNAME", ""))) + "/"
                        + encode(Encrypt.decrypt(settings.getString("ORT_PROFILE_PASSWORD", ""))) + "/"
                        + activity.streamId + "." + activity.prefs.getString("streamFormat", null);
            } else {
                activity.streamUrl = channel.getString("direct_source");
            }
        } catch (JSONException e) {
            // Nothing is played after a JSON error, though fields set above before the failing
            // read keep their new values.
            Log.d("XCIPTV_TAG", "JSON Error ----");
            return;
        }
        // A value other than "EXO" or "VLC" starts no player, but the name views and EPG below are
        // still updated.
        String player = settings.getString("ORT_WHICH_PLAYER", "EXO");
        if (player.equals("EXO")) {
            activity.initExoPlayer(activity.streamUrl);
        } else if (player.equals("VLC")) {
            activity.playVlcStream(activity.streamUrl);
        }
        activity.epgChannelNameView.setText(activity.channelName);
        activity.programNameView.setText(activity.channelName);
        activity.lastChannelName = activity.channelName;
        // The EPG source follows the panel type, as in nextChannel().
        String panel = settings.getString("ORT_WHICH_PANEL", "xtreamcodes");
        if (panel.equals("xtreamcodes") || panel.equals("otr")) {
            // The EPG is read from the database only while ORT_PROCESS_STATUS is 0.
            if (settings.getInt("ORT_PROCESS_STATUS") == 0) {
                activity.showEpgFromDb(activity.resumeDb.getEpgChannelId(activity.streamId), "no");
            }
        } else if (panel.equals("ezserver")) {
            activity.loadEpgFromServer();
        }
        // Reached on every path that did not return early, so the channel EPG view always ends
        // hidden.
        activity.whichChEpgView.setVisibility(View.GONE);
    }

    /** The credentials are URL-encoded, so characters such as "@" become "%40". */
    private static String encode(String text) {
        // URLEncoder uses form encoding, so a space becomes "+".
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
