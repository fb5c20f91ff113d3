package playerui;

import android.content.DialogInterface;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** A row of the VLC subtitle list: selects that subtitle track and closes the list. */
public class SubtitleChoiceListener implements DialogInterface.OnClickListener {
    public final PlayStreamEPGActivity activity;
    public final String[] trackIds;

    public SubtitleChoiceListener(PlayStreamEPGActivity activity, String[] trackIds) {
        this.activity = activity;
        this.trackIds = trackIds;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the list row, so trackIds must be in row order and hold integer text, or
        // parseInt throws.
        activity.vlcPlayer.setSpuTrack(Integer.parseInt(trackIds[which]));
        dialog.dismiss();
    }
}
