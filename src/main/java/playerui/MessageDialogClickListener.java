package playerui;

import android.app.AlertDialog;
import android.view.View;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** OK of a broadcast message dialog: closes it and, for a "reminder", opens the reminder's channel. */
public class MessageDialogClickListener implements View.OnClickListener {
    public final PlayStreamEPGActivity activity;
    public final AlertDialog dialog;
    public final String type;

    public MessageDialogClickListener(PlayStreamEPGActivity activity, AlertDialog dialog, String type) {
        this.activity = activity;
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        // Dismisses first. A null type or any type other than "reminder" only closes the dialog.
        dialog.dismiss();
        if ("reminder".equals(type)) {
            activity.new ReminderLaunchTask().execute();
        }
    }
}
