/*
 * Posted runnable that hides the announcement banner by making it fully transparent.
 */
package tasks;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** Hides the announcement banner. */
public class HideAnnouncementRunnable implements Runnable {
    private final PlayStreamEPGActivity activity;

    public HideAnnouncementRunnable(PlayStreamEPGActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Alpha 0 only makes the banner transparent; it keeps its space in the layout.
        activity.announceLayout.setAlpha(0f);
    }
}
