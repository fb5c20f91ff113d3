package playerui;

import android.app.AlertDialog;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** "From Start" of the resume dialog: as {@link ResumeClickListener}, from position 0. */
public class StartOverClickListener extends ResumeClickListener {
    public StartOverClickListener(PlayStreamEPGActivity activity, AlertDialog dialog, int which) {
        super(activity, dialog, which);
    }

    @Override
    public long seekTarget() {
        // Only the target differs. Dismiss, seek and start stay in ResumeClickListener.
        return 0;
    }
}
