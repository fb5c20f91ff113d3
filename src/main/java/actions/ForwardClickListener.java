/*
 * Calls the activity's fastForward on each click of the view it is attached to.
 */
package actions;

import android.view.View;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** Forward button: steps playback ahead. */
public class ForwardClickListener implements View.OnClickListener {
    private final PlayStreamEPGActivity activity;

    public ForwardClickListener(PlayStreamEPGActivity activity, int id) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.fastForward();
    }
}
