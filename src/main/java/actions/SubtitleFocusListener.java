package actions;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

import playerui.ButtonFocusListener;

/** The subtitle button gaining focus restarts the control bar's auto-hide. */
public class SubtitleFocusListener extends ButtonFocusListener {
    /**
     * All focus behaviour comes from ButtonFocusListener; this only passes the arguments on.
     */
    public SubtitleFocusListener(PlayStreamEPGActivity activity, int id) {
        super(activity, id);
    }
}
