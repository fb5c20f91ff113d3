/*
 * Routes the on-screen play button through the activity's key handling.
 */
package handlers;

import android.view.KeyEvent;
import android.view.View;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** Play button: toggles play/pause exactly as the remote's play/pause key does. */
public class PlayClickListener implements View.OnClickListener {
    private final PlayStreamEPGActivity activity;

    public PlayClickListener(PlayStreamEPGActivity activity, int id) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A synthetic key-up event lets onKeyUp decide between play and pause, so the button and
        // remote cannot drift apart.
        activity.onKeyUp(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
    }
}
