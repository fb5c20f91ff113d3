package androidx.appcompat.widget;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** Hides the announcement banner. */
public class i1_2 implements Runnable {
    private final PlayStreamEPGActivity activity;

    public i1_2(PlayStreamEPGActivity activity, int id) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.announceLayout.setAlpha(0f);
    }
}
