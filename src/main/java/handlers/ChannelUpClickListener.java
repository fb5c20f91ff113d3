/*
 * Forwards a click on the channel up button to the player activity, which switches to the previous
 * channel.
 */
package handlers;

import android.view.View;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** On-screen channel up button: plays the previous channel. */
public class ChannelUpClickListener implements View.OnClickListener {
    private final PlayStreamEPGActivity activity;

    public ChannelUpClickListener(PlayStreamEPGActivity activity, int id) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.previousChannel();
    }
}
