package playerui;

import android.view.View;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/**
 * A player control that gains focus restarts the control bar's auto-hide. The focused look comes
 * from the control's state-list drawable. The other focus listeners of the screen are this one.
 */
public class ButtonFocusListener implements View.OnFocusChangeListener {
    public final PlayStreamEPGActivity activity;

    /** The int names the caller only; every control behaves the same. */
    public ButtonFocusListener(PlayStreamEPGActivity activity, int which) {
        // which is not kept.
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus does nothing; the timer restarted by the last focused control keeps
        // running.
        if (hasFocus) {
            activity.resetHideTimer();
        }
    }
}
