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
        PlayStreamEPGActivity a = activity;
        SettingsProvider settings = SettingsProvider.get();
        try {
            JSONObject channel = a.channelsJson.getJSONObject(row);
            if (channel.getString("stream_id").equals(a.streamId)) {
                a.enterFullscreen();
                return;
            }
            a.position = row;
            a.channelName = channel.getString("name");
            a.iconUrl = channel.getString("stream_icon");
            a.streamId = channel.getString("stream_id");
            if (channel.getString("direct_source").equals("")) {
                a.streamUrl = Encrypt.decrypt(settings.getString("ORT_PROFILE_SERVER", "")) + "/live/"
                        + encode(Encrypt.decrypt(settings.getString("ORT_PROFILE_USERNAME", ""))) + "/"
                        + encode(Encrypt.decrypt(settings.getString("ORT_PROFILE_PASSWORD", ""))) + "/"
                        + a.streamId + "." + a.prefs.getString("streamFormat", null);
            } else {
                a.streamUrl = channel.getString("direct_source");
            }
        } catch (JSONException e) {
            Log.d("XCIPTV_TAG", "JSON Error ----");
            return;
        }
        String player = settings.getString("ORT_WHICH_PLAYER", "EXO");
        if (player.equals("EXO")) {
            a.initExoPlayer(a.streamUrl);
        } else if (player.equals("VLC")) {
            a.playVlcStream(a.streamUrl);
        }
        a.epgChannelNameView.setText(a.channelName);
        a.programNameView.setText(a.channelName);
        a.lastChannelName = a.channelName;
        // The EPG source follows the panel type, as in nextChannel().
        String panel = settings.getString("ORT_WHICH_PANEL", "xtreamcodes");
        if (panel.equals("xtreamcodes") || panel.equals("otr")) {
            if (settings.getInt("ORT_PROCESS_STATUS") == 0) {
                a.showEpgFromDb(a.resumeDb.getEpgChannelId(a.streamId), "no");
            }
        } else if (panel.equals("ezserver")) {
            a.loadEpgFromServer();
        }
        a.whichChEpgView.setVisibility(View.GONE);
    }

    /** The credentials are URL-encoded, so characters such as "@" become "%40". */
    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
