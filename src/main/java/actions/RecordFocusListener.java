package actions;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

import playerui.ButtonFocusListener;

/** The record button gaining focus restarts the control bar's auto-hide. */
public class RecordFocusListener extends ButtonFocusListener {
    /**
     * All focus behaviour comes from ButtonFocusListener; this only passes the arguments on.
     */
    public RecordFocusListener(PlayStreamEPGActivity activity, int id) {
        super(activity, id);
    }
}
