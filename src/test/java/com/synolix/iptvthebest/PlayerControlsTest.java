/*
 * Checks the player controls on the screen: seek keys and buttons on a movie, play/pause, the zoom
 * cycle and its persistence, a tap on an EPG row, and how HLS and progressive sources are chosen
 * and alternated. Position checks go through step, seek and assertNear, which accepts a position
 * from the target up to one second past it.
 */
package com.synolix.iptvthebest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Jobs 10 (seeking), 11 (play/pause), 14 (zoom), 19 (EPG row click) and the HLS/progressive alternation. */
public class PlayerControlsTest extends ScreenTestBase {
    @Test
    public void forwardRewindAndSeekBarMoveTheVodAndTheTimeLabels() {
        launchVod();
        runUntilReady();
        // Pausing first keeps the position still, so each step is measured against the reading
        // just before it.
        activity.exoPlayerMain.setPlayWhenReady(false);
        seek(100000);
        // Each key or button moves 15 s: forward +15000, rewind −15000.
        step(() -> key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD), 15000);
        step(() -> key(KeyEvent.KEYCODE_MEDIA_REWIND), -15000);
        step(() -> activity.forwardButton.performClick(), 15000);
        step(() -> activity.rewindButton.performClick(), -15000);
        seek(395000);
        // From 395 s, the jump is expected to stop near 398 s, short of the 400 s length, instead
        // of reaching 410 s.
        key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertNear(398000, activity.exoPlayerMain.getCurrentPosition());
        seek(5000);
        // From 5 s, a 15 s rewind is held at the start, expected between 1 ms and 1 s.
        activity.rewindButton.performClick();
        assertNear(1, activity.exoPlayerMain.getCurrentPosition());
        SeekBar bar = activity.seekbarVideo;
        // Bar progress is in seconds. 200 becomes a seek to 200000 ms once tracking stops,
        // labelled 0:03:20 against the 400 s length, 0:06:40.
        bar.setProgress(200);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        run(1100);
        assertNear(200000, activity.exoPlayerMain.getCurrentPosition());
        assertEquals("0:03:20", activity.startTimeView.getText().toString());
        assertEquals("0:06:40", activity.endTimeView.getText().toString());
    }

    @Test
    public void playPauseKeyAndButtonPauseAndResume() {
        launchVod();
        runUntilReady();
        assertEquals("playing", activity.playerState);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertPaused(true);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertPaused(false);
        activity.playButton.performClick();
        run(200);
        assertPaused(true);
        // While paused, the position must not move over a further second.
        long position = activity.exoPlayerMain.getCurrentPosition();
        run(1000);
        assertEquals(position, activity.exoPlayerMain.getCurrentPosition());
        activity.playButton.performClick();
        run(200);
        assertPaused(false);
    }

    @Test
    public void zoomButtonCyclesResizeModeAndTheNextStartUsesIt() {
        launchVod();
        // Each click steps the resize mode 3 → 4 → 0 → 1. The third click stores "1" under
        // video_resize_exo, and the next launch starts in that mode.
        assertEquals(3, activity.exoPlayerView.getResizeMode());
        activity.zoomButton.performClick();
        assertEquals(4, activity.exoPlayerView.getResizeMode());
        activity.zoomButton.performClick();
        assertEquals(0, activity.resizeMode);
        assertEquals(0, activity.exoPlayerView.getResizeMode());
        activity.zoomButton.performClick();
        assertEquals("1", prefs.getString("video_resize_exo", null));
        controller.pause().stop().destroy();
        launchVod();
        assertEquals(1, activity.exoPlayerView.getResizeMode());
    }

    @Test
    public void epgRowClickShowsThatProgramme() {
        launchLive();
        runUntilReady();
        // Row 1 is News One's second programme; clicking it shows its title and its description,
        // which set-up writes as the title plus " text".
        activity.epgListView.performItemClick(null, 1, 1);
        assertEquals("Business Hour", activity.epgTitleView.getText().toString());
        assertEquals("Business Hour text", activity.programDesc2View.getText().toString());
    }

    @Test
    public void hlsUrlsAlternateBetweenHlsAndProgressiveOnErrors() {
        // The panel serves only WAV files, so this HLS URL fails. The loop records each change of
        // playerType until four values are seen or 30 s pass.
        launch("Broken", server + "/live/demo/p%40ss+word/404.m3u8", "404", "0");
        List<String> types = new ArrayList<>();
        types.add(activity.playerType);
        for (int i = 0; i < 300 && types.size() < 4; i++) {
            run(100);
            if (!activity.playerType.equals(types.get(types.size() - 1))) {
                types.add(activity.playerType);
            }
        }
        assertEquals(List.of("hls", "other", "hls", "other"), types);
        Uri hls = Uri.parse(server + "/a.m3u8");
        Uri wav = Uri.parse(server + "/a.wav");
        // An empty type picks the source from the extension: .m3u8 gives HLS, anything else
        // progressive. "hls" and "other" force their kind whatever the extension, and playerType
        // ends as the kind built.
        assertBuilt("", hls, HlsMediaSource.class, "hls");
        assertBuilt("hls", hls, HlsMediaSource.class, "hls");
        assertBuilt("other", hls, ProgressiveMediaSource.class, "other");
        assertBuilt("", wav, ProgressiveMediaSource.class, "other");
        assertBuilt("hls", wav, HlsMediaSource.class, "hls");
    }

    private void assertBuilt(String type, Uri uri, Class<?> source, String after) {
        activity.playerType = type;
        assertEquals(source, activity.buildMediaSource(uri, activity.dataSourceFactory).getClass());
        assertEquals(after, activity.playerType);
    }

    private void assertPaused(boolean paused) {
        assertEquals(paused ? "paused" : "playing", activity.playerState);
        assertEquals(!paused, activity.exoPlayerMain.getPlayWhenReady());
    }

    /**
     * Runs an action and checks the position moved by delta from the reading taken just before it.
     */
    private void step(Runnable action, long delta) {
        long before = activity.exoPlayerMain.getCurrentPosition();
        action.run();
        assertNear(before + delta, activity.exoPlayerMain.getCurrentPosition());
    }

    /**
     * The 300 ms run lets the seek complete before the next position read.
     */
    private void seek(long ms) {
        activity.exoPlayerMain.seekTo(ms);
        run(300);
    }

    private static void assertNear(long expected, long actual) {
        assertTrue("expected about " + expected + " but was " + actual, actual >= expected && actual < expected + 1000);
    }
}
