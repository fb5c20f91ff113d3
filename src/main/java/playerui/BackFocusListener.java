package playerui;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** Focus on this control restarts the control bar's auto-hide (see {@link ButtonFocusListener}). */
public class BackFocusListener extends ButtonFocusListener {
    public BackFocusListener(PlayStreamEPGActivity activity) {
        // The 0 is not kept by the parent.
        super(activity, 0);
    }
}
