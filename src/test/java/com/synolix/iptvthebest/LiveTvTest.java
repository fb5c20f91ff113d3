/*
 * Drives the live-TV screen through the shared base. Each test seeds settings, prefs or database
 * rows and launches PlayStreamEPGActivity on channel 101. It then feeds taps, key presses, list
 * clicks and seek-bar callbacks. It checks the view mode, the EPG text on screen, the URL the
 * player holds, and what the panel logged or the app stored. The static helpers tap, playing,
 * titles and until are reused by the other screen tests; each advances the simulated clock through
 * run, so an assertion placed after one of them sees the settled state.
 */
package com.synolix.iptvthebest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * Live TV jobs 1-7: EPG view, ezserver EPG, full screen and back, zapping, side list, category
 * paging, volume; with the zapping, category and volume bounds.
 */
public class LiveTvTest extends ScreenTestBase {
    @Test
    public void liveTvOpensInEpgViewWithListsEpgAndPreview() {
        launchLive();
        runUntilReady();
        // A fresh launch starts in EPG view ("1") and lists the three News channels. It shows the
        // current and next programme from the EPG rows. The first panel request is channel 101's
        // stream, with the password URL-encoded (@ as %40, space as +).
        assertEquals("1", activity.viewMode);
        assertEquals(3, activity.channelListView.getAdapter().getCount());
        assertEquals("News", activity.catNameView.getText().toString());
        assertEquals("Morning News", activity.epgTitleView.getText().toString());
        assertTrue(activity.programDescView.getText().toString().contains("NEXT: Business Hour"));
        assertEquals(3, activity.exoPlayerMain.getPlaybackState());
        assertTrue(panel.requests().get(0).startsWith("/live/demo/p%40ss+word/101.wav"));
    }

    @Test
    public void ezserverEpgIsFetchedFromPanelAndParsed() {
        settings.putString("ORT_WHICH_PANEL", "ezserver");
        launchLive();
        // With the panel setting switched, the EPG comes from the panel's JSON instead of the EPG
        // database. Waiting for more than one entry lets the asynchronous fetch finish.
        until(() -> activity.epgList != null && activity.epgList.size() > 1);
        // The request carries the stored token decrypted to "tok" and the channel name with its
        // space encoded as %20.
        assertTrue(panel.requests().stream().anyMatch(r -> r.startsWith("/server/get_epg_info?token=tok&ch_name=News%20One&")));
        // Early Show ended 30 minutes before set-up, so only the current and the next panel
        // programmes are expected.
        assertEquals(Arrays.asList("Panel News", "Panel Business"), titles(activity));
        String text = activity.programDescView.getText().toString();
        // Each line is a 12-hour "hh:mm AM - hh:mm PM title" range; the (?s) flag lets the pattern
        // run across the line break between the two programmes.
        assertTrue(text, text.matches("(?s)\\d\\d:\\d\\d [AP]M - \\d\\d:\\d\\d [AP]M Panel News\\s+"
                + "\\d\\d:\\d\\d [AP]M - \\d\\d:\\d\\d [AP]M Panel Business\\s*"));
        assertEquals("Panel News", activity.epgTitleView.getText().toString());
    }

    @Test
    public void tapGoesFullScreenOkShowsControlsBackReturnsToEpgView() {
        settings.putBoolean("ORT_IS_TV_DEVICE", true);
        launchLive();
        tap(activity);
        assertEquals("0", activity.viewMode);
        assertEquals(View.GONE, activity.epgHolder.getVisibility());
        // Waiting 5.5 s lets the controls shown by the tap hide again, so the OK press below is
        // what brings them back.
        run(5500);
        assertFalse(activity.mediaControlLayout.isShown());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.mediaControlLayout.isShown());
        // The first Back only hides the controls and keeps full screen; the second returns to EPG
        // view without finishing the activity.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(activity.mediaControlLayout.isShown());
        assertEquals("0", activity.viewMode);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals("1", activity.viewMode);
        assertEquals(View.VISIBLE, activity.epgHolder.getVisibility());
        assertTrue(activity.sideListLayout.isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void zappingInFullScreenByKeysAndButtonsStopsAtEnds() {
        // Channel 103 gets a direct source that differs from its panel URL, so the test can tell
        // which of the two the player opens.
        String direct = server + "/live/demo/p%40ss+word/101.wav?direct";
        new DatabaseHelper(context).getWritableDatabase()
                .execSQL("UPDATE channels SET direct_source = ? WHERE stream_id = '103'", new Object[] {direct});
        launchLive();
        tap(activity);
        // Down moves to the next list entry (102) and updates the EPG title to that channel's
        // current programme.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(server + "/live/demo/p%40ss+word/102.wav", playing(activity));
        assertEquals("World Report Live", activity.epgTitleView.getText().toString());
        activity.findViewById(R.id.btn_ch_down).performClick();
        assertEquals(direct, playing(activity));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // At the last channel (index 2) a further Down stays put and keeps the same source.
        assertEquals(2, activity.position);
        assertEquals(direct, playing(activity));
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("World Report", activity.programNameView.getText().toString());
        activity.findViewById(R.id.btn_ch_up).performClick();
        // Up from index 2 gives index 1, the button then gives index 0, and this key press stays
        // at 0, the first channel.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, activity.position);
        assertEquals(liveUrl("101"), playing(activity));
        // The panel's request log shows that 103's direct source was really fetched while that
        // channel played.
        runUntilReady();
        assertTrue(panel.requests().contains("/live/demo/p%40ss+word/101.wav?direct"));
    }

    @Test
    public void sideListPlaysOnClickPreviewsSelectionAndTogglesFavourite() {
        launchLive();
        ListView list = activity.channelListView;
        // A click plays the clicked row at once.
        list.performItemClick(null, 1, 1);
        run(300);
        assertEquals(liveUrl("102"), playing(activity));
        assertEquals("World Report Live", activity.epgTitleView.getText().toString());
        list.setSelection(0);
        // Selecting a row only previews it. Its channel name is still hidden at 1.2 s and appears
        // by 1.7 s, and the EPG list switches to News One. The title and the stream stay those of
        // World Report.
        list.getOnItemSelectedListener().onItemSelected(list, null, 0, 0);
        run(1200);
        assertEquals(View.GONE, activity.whichChEpgView.getVisibility());
        run(500);
        assertEquals("News One", activity.whichChEpgView.getText().toString());
        assertEquals(Arrays.asList("Morning News", "Business Hour", "Interview"), titles(activity));
        assertEquals("World Report Live", activity.epgTitleView.getText().toString());
        assertEquals(liveUrl("102"), playing(activity));
        // A long press adds the channel to profile 1's favourites and a second long press removes
        // it, so the count goes 1, then 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals(1, favourites("World Report"));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals(0, favourites("World Report"));
    }

    @Test
    public void categoryPagingGoesFavouritesRecentNewsSportsWithoutWrapping() {
        // One recent search (City Live) and one favourite (Sport Arena) create the two extra pages
        // in front of News.
        prefs.edit().putString("recent_searches", "[{\"num\":\"3\",\"name\":\"City Live\",\"stream_id\":\"103\"}]").commit();
        insert(new DatabaseHelper(context), "favorites", "profile_id", "1", "num", "1", "name", "Sport Arena",
                "stream_id", "201");
        launchLive();
        until(() -> "News".equals(activity.catNameView.getText().toString()));
        // Left pages from News to Recent Search to Favorites and then stays at Favorites. Right
        // walks back through News to Sports and stays there, at index 3.
        page(KeyEvent.KEYCODE_DPAD_LEFT, "Recent Search", "City Live");
        page(KeyEvent.KEYCODE_DPAD_LEFT, "Favorites", "Sport Arena");
        page(KeyEvent.KEYCODE_DPAD_LEFT, "Favorites", "Sport Arena");
        page(KeyEvent.KEYCODE_DPAD_RIGHT, "Recent Search", "City Live");
        page(KeyEvent.KEYCODE_DPAD_RIGHT, "News", "News One");
        page(KeyEvent.KEYCODE_DPAD_RIGHT, "Sports", "Sport Arena");
        page(KeyEvent.KEYCODE_DPAD_RIGHT, "Sports", "Sport Arena");
        assertEquals(3, activity.categoryIndex);
    }

    @Test
    public void volumeKeysAndBarStepWithinBoundsAndAreRemembered() {
        // The stored volume "10" is put back on the bar at launch.
        prefs.edit().putString("last_volume", "10").commit();
        launchLive();
        assertEquals(10, activity.audioVolumeBar.getProgress());
        tap(activity);
        run(5500);
        // After the controls have hidden, Left acts as volume down. From 10, one press reaches 0,
        // shows the bar, mutes the player and stores "0"; a second press stays at 0.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(activity.seekbarHolder.isShown());
        assertEquals(0f, activity.exoPlayerMain.getVolume(), 0.001f);
        assertEquals("0", prefs.getString("last_volume", null));
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("0", prefs.getString("last_volume", null));
        // Bar progress maps to player volume as progress / 100, so 90 gives 0.9.
        shadowOf(activity.audioVolumeBar).getOnSeekBarChangeListener().onProgressChanged(activity.audioVolumeBar, 90, true);
        assertEquals(0.9f, activity.exoPlayerMain.getVolume(), 0.001f);
        // From 90, one Right press reaches the upper bound 100, and a further press stays there.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(100, activity.audioVolumeBar.getProgress());
        assertEquals("100", prefs.getString("last_volume", null));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("100", prefs.getString("last_volume", null));
        // Relaunching after destroy reads "100" back, giving full player volume 1.0 and a full
        // bar.
        controller.pause().stop().destroy();
        launchLive();
        assertEquals(1f, activity.exoPlayerMain.getVolume(), 0.001f);
        assertEquals(100, activity.audioVolumeBar.getProgress());
    }

    /**
     * Presses one paging key and waits up to 10 s for the category label. It then checks the label
     * and the name field of the first adapter row, which is a map.
     */
    private void page(int code, String category, String firstChannel) {
        key(code);
        until(() -> category.equals(activity.catNameView.getText().toString()));
        assertEquals(category, activity.catNameView.getText().toString());
        assertEquals(firstChannel, ((HashMap<?, ?>) activity.channelListView.getAdapter().getItem(0)).get("name"));
    }

    /**
     * Counts favourite rows of profile 1 with the given channel name, read through the activity's
     * own resume database helper.
     */
    private long favourites(String name) {
        return DatabaseUtils.queryNumEntries(activity.resumeDb.getReadableDatabase(), "favorites",
                "profile_id = '1' AND name = ?", new String[] {name});
    }

    /** A finger tap on the player's top layer, confirmed after the double-tap timeout. */
    static void tap(PlayStreamEPGActivity activity) {
        // Down and up share the down time t and the same point, 50 ms apart, so the gesture is
        // short and does not move.
        long t = SystemClock.uptimeMillis();
        activity.topLayerLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        activity.topLayerLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        run(1000);
    }

    static String playing(PlayStreamEPGActivity activity) {
        // The 200 ms run lets a pending channel switch reach the player before the current media
        // item's URI is read.
        run(200);
        return activity.exoPlayerMain.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    static List<String> titles(PlayStreamEPGActivity activity) {
        List<String> titles = new ArrayList<>();
        // Collects each EPG entry's title in list order; each entry is a map keyed by field name.
        activity.epgList.forEach(p -> titles.add(p.get("title")));
        return titles;
    }

    /** Runs rounds until the condition holds, at most 10 s. */
    static void until(BooleanSupplier condition) {
        // 100 rounds of 100 ms give the 10 s limit. On timeout it returns without failing, leaving
        // the caller's assertion to report it.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            run(100);
        }
    }
}
