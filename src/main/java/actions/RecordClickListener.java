package actions;

import android.view.View;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** Record button (VLC): toggles recording, shows its logo, and restarts the stream so it records or stops. */
public class RecordClickListener implements View.OnClickListener {
    private final PlayStreamEPGActivity activity;

    public RecordClickListener(PlayStreamEPGActivity activity, int id) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The flag flips first, so the logo and the restarted stream both follow the new value.
        activity.recording = !activity.recording;
        activity.recordingLogo.setVisibility(activity.recording ? View.VISIBLE : View.GONE);
        activity.playVlcStream(activity.streamUrl);
    }
}
