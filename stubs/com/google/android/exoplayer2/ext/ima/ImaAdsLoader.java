// Stand-in for ExoPlayer's IMA ads loader: the IMA extension and the IMA SDK are not served here;
// this loader answers every ad request with an empty ad schedule, so no ad plays.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/**
 * An AdsLoader whose ad schedule is always empty: the ads media source plays just its content.
 */
public class ImaAdsLoader implements AdsLoader {
    /** Builds loaders for a context. */
    public static class Builder {
        public final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(context);
        }
    }

    public final Context context;
    public Player player;
    public int[] supportedContentTypes;
    public boolean released;

    ImaAdsLoader(Context context) {
        this.context = context;
    }

    @Override
    public void setPlayer(Player player) {
        this.player = player;
    }

    @Override
    public void release() {
        released = true;
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
        supportedContentTypes = contentTypes;
    }

    /** Answers the request at once with a schedule that has no ad groups. */
    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
                      AdViewProvider adViewProvider, EventListener eventListener) {
        // The real loader requests the ad tag through the IMA SDK; this one fetches nothing and
        // reports an empty schedule at once.
        eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup,
                                   IOException exception) {
    }
}
