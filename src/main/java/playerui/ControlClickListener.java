package playerui;

import android.view.View;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/**
 * 1: the video track button, picking the video track. 0: "back" of the next-episode prompt,
 * leaving the player as the back button does for VOD and SERIES.
 */
public class ControlClickListener implements View.OnClickListener {
    public final PlayStreamEPGActivity activity;
    public final int which;

    public ControlClickListener(PlayStreamEPGActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onClick(View view) {
        // Which 1 restarts the auto-hide and opens the picker only. It does not leave the player.
        if (which == 1) {
            activity.resetHideTimer();
            PlayerButtonClickListener.showTrackDialog(activity, true);
            return;
        }
        activity.nextEpisodeLayout.setVisibility(View.GONE);
        activity.nextEpisodePromptShown = false;
        // Only non-trailer playback stores a resume position. It is saved before callbacks are
        // cancelled and the players are released.
        if (activity.isTrailer.equals("no")) {
            activity.saveResumePosition();
        }
        activity.cancelCallbacks();
        activity.releasePlayers();
        activity.finish();
    }
}
