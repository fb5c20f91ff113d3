/*
 * Robolectric tests that launch the player activity for films, series episodes and live TV, move
 * playback through seeks and Back presses, and then check the resume rows, series history, ad
 * player state and stored preferences that result. A typical sequence is launch, runUntilReady,
 * seek, then leave, which presses Back and destroys the activity through the controller before the
 * databases are read. launchSeries fills SeriesActivity's static episode list and series id before
 * launching, because the activity reads them from there. Positions are checked with assertNear,
 * since playback keeps advancing while the scheduler runs.
 */
package com.synolix.iptvthebest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.KeyEvent;
import android.view.View;

import com.synolix.iptvthebest.util.Config;

import database.DatabaseHelper;
import database.SeriesDatabase;

import java.util.function.LongConsumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.videolan.libvlc.MediaPlayer;

/** Jobs 8 (VOD resume), 9 (series), 17 (ads), 20 (leaving; VOD part in the job 8 test), resume thresholds. */
public class VodSeriesTest extends ScreenTestBase {
    /**
     * The path keeps a percent-escape and a plus sign, so the next-episode assertions also prove
     * the URL text is carried over unchanged.
     */
    private static final String EPISODES = "/series/demo/p%40ss+word/";

    @Test
    public void vodResumeIsSavedOfferedAtNextStartAndSkippedForTrailers() {
        launchVod();
        runUntilReady();
        seek(60000);
        leave();
        // Resume keys are "1-" plus the stream id, the same form answerResumeDialog builds.
        assertNear(60000, resume("1-501"));
        // A trailer launch must offer no dialog and start at 0, and leaving it at 100000 must
        // leave the earlier 60000 untouched.
        launchVod("isTrailer", "yes");
        runUntilReady();
        assertNull(ShadowDialog.getLatestDialog());
        assertNear(0, activity.exoPlayerMain.getCurrentPosition());
        seek(100000);
        leave();
        assertNear(60000, resume("1-501"));
        launchVod();
        answerResumeDialog(R.id.button_yes);
        assertNear(60000, activity.exoPlayerMain.getCurrentPosition());
        assertTrue(activity.exoPlayerMain.getPlayWhenReady());
        leave();
        launchVod();
        answerResumeDialog(R.id.button_no);
        assertNear(0, activity.exoPlayerMain.getCurrentPosition());
    }

    @Test
    public void seriesResumesPromptsAndPlaysNextEpisodeAndClearsHistoryNearTheEnd() throws Exception {
        launchSeries();
        runUntilReady();
        seek(60000);
        leave();
        // For an episode the resume row's title column holds the series key, "1-77", not the
        // episode title.
        assertEquals("1-77", query(new DatabaseHelper(context), "SELECT title FROM resume WHERE stream_key = '1-601'"));
        launchSeries();
        runUntilReady();
        answerResumeDialog(R.id.button_yes);
        assertNear(60000, activity.exoPlayerMain.getCurrentPosition());
        assertEquals(View.GONE, activity.nextEpisodeLayout.getVisibility());
        seek(300000);
        // The scheduler has to run after the near-end seek before the next-episode panel is
        // expected to appear.
        run(1500);
        assertEquals(View.VISIBLE, activity.nextEpisodeLayout.getVisibility());
        activity.findViewById(R.id.btn_play_next_episode).performClick();
        runUntilReady();
        assertTrue(activity.streamUrl.endsWith(EPISODES + "602.wav"));
        assertEquals(1, SeriesActivity.episodePosition);
        assertEquals("Episode 2", activity.programNameView.getText().toString());
        assertTrue(activity.exoPlayerMain.getPlayWhenReady());
        // The history row is inserted so the check after leaving can show that a near-end exit
        // deletes it. Index 1 is the last of the two episodes from launchSeries, so the panel is
        // expected to stay hidden.
        insert(new SeriesDatabase(context), "history", "stream_key", "1-602", "series_id", "77", "position", "1");
        seek(300000);
        run(1500);
        assertEquals(View.GONE, activity.nextEpisodeLayout.getVisibility());
        leave();
        assertNull(query(new SeriesDatabase(context), "SELECT position FROM history WHERE stream_key = '1-602'"));
        assertEquals(0, resume("1-602"));
    }

    @Test
    public void adsPlayBeforeVodAndAfterEachVmriMinutesThenHandBack() {
        // Each ad tag already carries a query string, so the startsWith checks prove that "&cd="
        // is appended rather than a second "?".
        prefs.edit().putString("vadse", "yes").putString("vmri", "1").putString("smri", "1").putString("prsa", "5")
                .putString("vpru", server + "/ads/pre.xml?x=1").putString("vmru", server + "/ads/mid.xml?x=1")
                .putString("vporu", server + "/ads/resume.xml?x=1").putString("spru", server + "/ads/s.xml?x=1")
                .putString("smru", server + "/ads/s.xml?x=1").putString("sporu", server + "/ads/s.xml?x=1").commit();
        launchVod();
        assertTrue(Config.adsEnabled);
        assertTrue(activity.contentUrl.startsWith(server + "/ads/pre.xml?x=1&cd="));
        assertTrue(activity.adStarted);
        assertEquals(View.VISIBLE, activity.adPlayerView.getVisibility());
        assertTrue(activity.exoPlayer != null && activity.exoPlayer.getPlayWhenReady());
        assertFalse(activity.exoPlayerMain.getPlayWhenReady());
        endAd();
        runUntilReady();
        assertNull(activity.exoPlayer);
        assertEquals(View.GONE, activity.adPlayerView.getVisibility());
        assertTrue(activity.exoPlayerMain.getPlayWhenReady());
        // After 3000 ms of content the counter is expected to be between 2 and 4, with no mid-roll
        // started yet.
        run(3000);
        assertFalse(activity.adStarted);
        assertTrue(activity.adCount >= 2 && activity.adCount <= 4);
        // The counter is pushed forward so that a mid-roll comes due without playing real time.
        // The loop polls for at most 50 × 100 ms and stops as soon as the ad starts.
        activity.adCount = 57;
        for (int i = 0; i < 50 && !activity.adStarted; i++) {
            run(100);
        }
        assertTrue(activity.adStarted);
        assertEquals(0, activity.adCount);
        assertEquals(View.VISIBLE, activity.adPlayerView.getVisibility());
        assertFalse(activity.exoPlayerMain.getPlayWhenReady());
        assertTrue(activity.exoPlayer != null && activity.contentUrl.startsWith(server + "/ads/mid.xml?x=1&cd="));
        endAd();
        assertNull(activity.exoPlayer);
        assertTrue(activity.exoPlayerMain.getPlayWhenReady());
    }

    @Test
    public void leavingLiveTvStoresLastChannelGoesOfflineAndReleasesPlayers() {
        launchLive();
        runUntilReady();
        assertEquals("yes", settings.getString("ORT_USER_ONLINE_STATUS", ""));
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        assertNull(activity.exoPlayerMain);
        // The last channel, the last profile and the offline status are checked only after the
        // full pause, stop and destroy sequence.
        controller.pause().stop().destroy();
        assertEquals("News One", prefs.getString("last_channel_name", null));
        assertEquals("Default (XC)", prefs.getString("last_profile", null));
        assertEquals("no", settings.getString("ORT_USER_ONLINE_STATUS", ""));
        assertFalse(settings.getBoolean("ORT_isPlayStreamEPGActivityVisible", true));
    }

    @Test
    public void resumeIsKeptOnlyBetween15sAnd119sBeforeTheEndWithEitherPlayer() throws Exception {
        launchSeries();
        runUntilReady();
        // The same thresholds are checked with ExoPlayer, using seekTo, and then with VLC, using
        // setTime.
        assertResumeThresholds(ms -> activity.exoPlayerMain.seekTo(ms));
        controller.pause().stop().destroy();
        settings.putString("ORT_WHICH_PLAYER", "VLC");
        MediaPlayer.setStreamInfo(server + EPISODES + "601.wav", 400000, null, null, null);
        launchSeries();
        assertResumeThresholds(ms -> activity.vlcPlayer.setTime(ms));
    }

    /**
     * Seeks, saves and checks how the resume row and history row change. With a 400000 ms stream,
     * 10000 is too early and the row is cleared while history is kept. At 280000, 120000 ms remain
     * and the position is stored. At 282000 only 118000 ms remain, so resume is cleared and
     * history is deleted.
     */
    private void assertResumeThresholds(LongConsumer seek) {
        SeriesDatabase history = new SeriesDatabase(context);
        insert(history, "history", "stream_key", "1-601", "series_id", "77", "position", "1");
        // The 5000 is preset so that the 0 read afterwards proves the save cleared it.
        activity.resumeDb.saveResume("x", "1-601", "5000");
        seek.accept(10000);
        activity.saveResumePosition();
        assertEquals(0, resume("1-601"));
        assertEquals("1", query(history, "SELECT position FROM history WHERE stream_key = '1-601'"));
        seek.accept(280000);
        activity.saveResumePosition();
        assertNear(280000, resume("1-601"));
        seek.accept(282000);
        activity.saveResumePosition();
        assertEquals(0, resume("1-601"));
        assertNull(query(history, "SELECT position FROM history WHERE stream_key = '1-601'"));
    }

    @Test
    public void nextEpisodeUrlUsesTheSeriesPortalUnlessItHasADirectSource() throws Exception {
        // Only the portal string matters here; the test checks how URLs are built and never
        // connects to it.
        settings.putString("ORT_SERIES_PORTAL", "http://127.0.0.1:1/portal");
        launchSeries();
        // The first playNextEpisode call moves to 602 through the portal, and the second reaches
        // this episode through its direct source.
        SeriesActivity.episodes.put(episode("603", "Episode 3", "3").put("direct_source", server + "/direct/603.wav"));
        activity.playNextEpisode();
        assertEquals("http://127.0.0.1:1/portal" + EPISODES + "602.wav", activity.streamUrl);
        activity.playNextEpisode();
        assertEquals(server + "/direct/603.wav", activity.streamUrl);
    }

    private void launchSeries() throws Exception {
        settings.putString("ORT_WHICH_CAT", "SERIES");
        SeriesActivity.seriesId = "77";
        SeriesActivity.episodes = new JSONArray().put(episode("601", "Episode 1", "1"))
                .put(episode("602", "Episode 2", "2"));
        launch("Episode 1", server + EPISODES + "601.wav", "601", "0", "program_desc", "S1 E1",
                "movie_poster_from_list", "");
    }

    private static JSONObject episode(String id, String title, String num) throws Exception {
        // An empty direct_source makes the next-episode URL use the portal path.
        return new JSONObject().put("id", id).put("title", title).put("season", "1").put("episode_num", num)
                .put("container_extension", "wav").put("direct_source", "");
    }

    private void endAd() {
        // Polls for at most 100 × 100 ms until the ad has finished. It does not assert; later
        // checks catch an ad that never ends.
        for (int i = 0; i < 100 && activity.adStarted; i++) {
            run(100);
        }
    }

    private void seek(long ms) {
        activity.exoPlayerMain.seekTo(ms);
        // The player needs this scheduler time to apply the seek before positions are read or
        // saved.
        run(300);
    }

    private void leave() {
        // When the media controls are showing, the first Back only hides them, so a second Back is
        // needed to finish the activity.
        if (activity.mediaControlLayout.isShown()) {
            key(KeyEvent.KEYCODE_BACK);
        }
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    private void answerResumeDialog(int button) {
        // The stored position is expected to read 0 while the resume dialog is showing.
        assertEquals(0, resume("1-" + activity.streamId));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        run(500);
    }

    private int resume(String key) {
        return new DatabaseHelper(context).getResumePosition(key);
    }

    private static String query(SQLiteOpenHelper db, String sql) {
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            // Returns the first column of the first row, or null when there are no rows. The
            // cursor is closed by try-with-resources.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static void assertNear(long expected, long actual) {
        // Accepts values from expected up to 2999 ms past it. For 60000, anything from 60000 to
        // 62999 passes.
        assertTrue("expected about " + expected + " but was " + actual, actual >= expected && actual < expected + 3000);
    }
}
