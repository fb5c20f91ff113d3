package playerui;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** Focus on the video seek bar restarts the control bar's auto-hide (see {@link ButtonFocusListener}). */
public class SeekBarFocusListener extends ButtonFocusListener {
    /**
     * Unlike the other focus listeners, which is passed through as given.
     */
    public SeekBarFocusListener(PlayStreamEPGActivity activity, int which) {
        super(activity, which);
    }
}
