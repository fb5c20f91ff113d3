package com.synolix.iptvthebest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: live TV opens in the EPG view. */
public class LiveTvTest extends ScreenTestBase {
    @Test
    public void liveTvOpensInEpgViewWithListsEpgAndPreview() {
        launchLive();
        runUntilReady();
        assertEquals("1", activity.viewMode);
        assertEquals(3, activity.channelListView.getAdapter().getCount());
        assertEquals("News", activity.catNameView.getText().toString());
        assertEquals("Morning News", activity.epgTitleView.getText().toString());
        assertTrue(activity.programDescView.getText().toString().contains("NEXT: Business Hour"));
        assertEquals(3, activity.exoPlayerMain.getPlaybackState());
        assertTrue(panel.requests().get(0).startsWith("/live/demo/p%40ss+word/101.wav"));
    }
}
