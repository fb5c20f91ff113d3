/*
 * Posted runnable that takes the media control bar off screen and records that the bar is hidden.
 */
package tasks;

import android.view.View;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** Hides the media control bar. */
public class HideControlsRunnable implements Runnable {
    private final PlayStreamEPGActivity activity;

    public HideControlsRunnable(PlayStreamEPGActivity activity, int id) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mediaControlLayout.setVisibility(View.GONE);
        // Clearing the flag keeps the activity's record in step with the view, so other code reads
        // the bar as hidden.
        activity.mediaControlShown = false;
    }
}
