package playerui;

import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** The EPG row click for the list read from the EPG database; same as {@link EpgItemClickListener}. */
public class EpgDbItemClickListener extends EpgItemClickListener {
    /**
     * Adds nothing, so both lists read activity.epgList by row.
     */
    public EpgDbItemClickListener(PlayStreamEPGActivity activity) {
        super(activity);
    }
}
