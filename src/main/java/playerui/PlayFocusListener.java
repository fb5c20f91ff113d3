package playerui;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** Focus on this control restarts the control bar's auto-hide (see {@link ButtonFocusListener}). */
public class PlayFocusListener extends ButtonFocusListener {
    /**
     * Passes the same 0 as the other control-bar focus listeners.
     */
    public PlayFocusListener(PlayStreamEPGActivity activity) {
        super(activity, 0);
    }
}
