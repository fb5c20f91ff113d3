package playerui;

import android.view.View;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** 0: "next episode" of the next-episode prompt. 1: the custom subtitle button, as the subtitle button. */
public class ExtraClickListener implements View.OnClickListener {
    public final PlayStreamEPGActivity activity;
    public final int which;

    public ExtraClickListener(PlayStreamEPGActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onClick(View view) {
        if (which == 0) {
            activity.playNextEpisode();
        } else {
            // Forwards to subButton, so both buttons share that button's handler and any later
            // change to it.
            activity.subButton.performClick();
        }
    }
}
