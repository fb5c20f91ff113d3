package ads;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.synolix.iptvthebest.PlayStreamEPGActivity;

/** Hands the activity's ad loader to the ad player's media source factory, whatever the ad configuration. */
public class AdsLoaderProvider implements DefaultMediaSourceFactory.AdsLoaderProvider {
    private final PlayStreamEPGActivity activity;

    public AdsLoaderProvider(PlayStreamEPGActivity activity, int id) {
        this.activity = activity;
    }

    @Override
    public AdsLoader getAdsLoader(MediaItem.AdsConfiguration adsConfiguration) {
        return activity.adManager;
    }
}
