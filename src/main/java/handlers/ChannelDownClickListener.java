/*
 * Forwards a click on the channel down button to the player activity, which switches to the next
 * channel.
 */
package handlers;

import android.view.View;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** On-screen channel down button: plays the next channel. */
public class ChannelDownClickListener implements View.OnClickListener {
    private final PlayStreamEPGActivity activity;

    public ChannelDownClickListener(PlayStreamEPGActivity activity, int id) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.nextChannel();
    }
}
