/*
 * Forwards a click on the category left arrow to the player activity, which switches to the
 * previous category.
 */
package handlers;

import android.view.View;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** Category left arrow: shows the previous category. */
public class CategoryLeftClickListener implements View.OnClickListener {
    private final PlayStreamEPGActivity activity;

    public CategoryLeftClickListener(PlayStreamEPGActivity activity, int id) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.previousCategory();
    }
}
