/*
 * Forwards a click on the rewind button to the player activity, whose rewind method moves playback
 * back.
 */
package handlers;

import android.view.View;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** Rewind button: steps playback back. */
public class RewindClickListener implements View.OnClickListener {
    private final PlayStreamEPGActivity activity;

    public RewindClickListener(PlayStreamEPGActivity activity, int id) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.rewind();
    }
}
