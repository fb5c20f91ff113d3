package playerui;

import android.app.AlertDialog;
import android.view.View;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

import settings.SettingsProvider;

/** "Resume" of the resume dialog: closes it, seeks to the stored position and starts playback. */
public class ResumeClickListener implements View.OnClickListener {
    public final PlayStreamEPGActivity activity;
    public final AlertDialog dialog;

    /** The int names the caller only. */
    public ResumeClickListener(PlayStreamEPGActivity activity, AlertDialog dialog, int which) {
        // which is not kept.
        this.activity = activity;
        this.dialog = dialog;
    }

    /** Where playback starts, in ms. */
    public long seekTarget() {
        // StartOverClickListener overrides this, so both dialog buttons share onClick.
        return activity.resumeCount;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        String player = SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO");
        // The seek comes before resumeOrStart. A player other than EXO or VLC skips the seek and
        // only starts.
        if (player.equals("EXO")) {
            activity.exoPlayerMain.seekTo(seekTarget());
        } else if (player.equals("VLC")) {
            activity.vlcPlayer.setTime(seekTarget());
        }
        activity.resumeOrStart();
    }
}
