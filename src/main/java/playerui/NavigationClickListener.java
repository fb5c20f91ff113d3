package playerui;

import android.view.View;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** The side list's right-arrow button: moves to the next channel category. */
public class NavigationClickListener implements View.OnClickListener {
    public final PlayStreamEPGActivity activity;

    /** The int names the caller only. */
    public NavigationClickListener(PlayStreamEPGActivity activity, int which) {
        // which is not kept. Every instance moves to the next category.
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.nextCategory();
    }
}
