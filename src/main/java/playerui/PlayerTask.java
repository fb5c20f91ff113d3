/*
 * Posted as a delayed runnable that takes on-screen controls off screen, with which selecting the
 * group. The views are set to GONE, so they take no layout space until they are shown again.
 */
package playerui;

import android.view.View;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** Delayed hide of on-screen controls: 0 hides both volume bars, 1 the channel up/down buttons. */
public class PlayerTask implements Runnable {
    public final PlayStreamEPGActivity activity;
    public final int which;

    public PlayerTask(PlayStreamEPGActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void run() {
        // Any value other than 0 goes to the channel up/down branch, not only 1.
        if (which == 0) {
            activity.seekbarHolder.setVisibility(View.GONE);
            activity.videoSeekbarHolder.setVisibility(View.GONE);
        } else {
            activity.chUpDownLayout.setVisibility(View.GONE);
        }
    }
}
