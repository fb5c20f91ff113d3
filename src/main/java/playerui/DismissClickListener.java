package playerui;

import android.app.AlertDialog;
import android.view.View;

/** A dialog button that only closes its dialog. */
public class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    /** The int names the caller only. */
    public DismissClickListener(AlertDialog dialog, int which) {
        // which is not kept, so every instance behaves the same whatever int it gets.
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
