package playerui;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;

/** The shared dialog set-up: window background and content view. */
public class Dialogs {
    /** Sets the window background and the dialog's view, and returns the view's child {@code id}. */
    public static View setUp(Window window, Drawable background, AlertDialog dialog, View view, int id) {
        // The background goes on the dialog's window. The lookup gives null when the view has no
        // such child.
        window.setBackgroundDrawable(background);
        dialog.setView(view);
        return view.findViewById(id);
    }
}
