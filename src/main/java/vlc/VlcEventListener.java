/*
 * Receives VLC player events and mirrors them into the activity's loading bar and its playerState
 * string. Event types other than Buffering and Playing are ignored.
 */
package vlc;

import android.view.View;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

import org.videolan.libvlc.MediaPlayer;

/** VLC player events: buffering shows the loading bar (when autoResume is set), playing hides it. */
public class VlcEventListener implements MediaPlayer.EventListener {
    private final PlayStreamEPGActivity activity;

    public VlcEventListener(PlayStreamEPGActivity activity, int id) {
        this.activity = activity;
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        if (event.type == MediaPlayer.Event.Buffering) {
            // Without autoResume the bar is left as it was during buffering, but playerState still
            // changes.
            if (activity.autoResume) {
                activity.loadingBar.setVisibility(View.VISIBLE);
            }
            activity.playerState = "buffering";
        } else if (event.type == MediaPlayer.Event.Playing) {
            // INVISIBLE keeps the bar's layout space, unlike GONE.
            activity.loadingBar.setVisibility(View.INVISIBLE);
            activity.playerState = "playing";
        }
    }
}
