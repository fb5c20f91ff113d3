/*
 * Sets up the same world for every screen test. Before each test it writes WAV files and a panel
 * EPG JSON to a temp folder and starts the local panel on them. It stores the encrypted profile in
 * settings and the profile database and fills the channel, category and EPG tables. After each
 * test it destroys a still-running screen, stops the panel and clears the static ads flag.
 * Subclasses launch through launch, launchLive or launchVod and advance time with run, so the main
 * looper and the players' threads both progress.
 */
package com.synolix.iptvthebest;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.view.KeyEvent;

import com.synolix.iptvthebest.encryption.Encrypt;
import com.synolix.iptvthebest.util.Config;

import database.DatabaseHelper;
import database.EpgDatabase;
import database.ProfileDatabase;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import launch.StartScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import panel.PanelServer;
import settings.SettingsProvider;

/**
 * Shared set-up for the screen tests: the panel stand-in on 127.0.0.1 serving short WAV streams
 * (101-103 live in "News", 201 in "Sports", 501 a movie, 601/602 episodes), a profile
 * demo / "p@ss word", the channel and category rows and the EPG database rows of News One
 * (news1.tv) and World Report (world.tv), relative to now. Tests change settings or prefs,
 * then {@link #launch} the screen as the app does.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(sdk = 35, qualifiers = "w960dp-h540dp-land-mdpi")
public abstract class ScreenTestBase {
    protected Context context;
    protected SettingsProvider settings;
    protected SharedPreferences prefs;
    protected PanelServer panel;
    protected String server;
    /**
     * controller and activity hold the latest launch; a test that relaunches replaces both, and
     * tear-down deals only with that one.
     */
    protected ActivityController<PlayStreamEPGActivity> controller;
    protected PlayStreamEPGActivity activity;

    @Before
    public void setUpData() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A fresh temp folder per test; each WAV is written with length 400, which the VOD tests
        // read back as 0:06:40.
        File media = Files.createTempDirectory("media").toFile();
        for (String name : new String[] {"101", "102", "103", "201", "501", "601", "602"}) {
            StartScreen.writeWav(new File(media, name + ".wav"), 400);
        }
        File epg = new File(media, "epg.json");
        // Panel EPG for News One in minutes relative to now: one past, one current and one next
        // programme.
        Files.writeString(epg.toPath(), "{\"News One\": [" + panelProgramme(-90, -30, "Early Show")
                + "," + panelProgramme(-30, 30, "Panel News") + "," + panelProgramme(30, 90, "Panel Business") + "]}");
        // The panel serves the media folder and the EPG file and expects demo / "p@ss word" in its
        // stream paths.
        panel = new PanelServer(media, epg, "demo", "p@ss word");
        panel.start();
        server = panel.baseUrl();
        settings = SettingsProvider.get();
        settings.putString("ORT_WHICH_CAT", "TV");
        settings.putString("ORT_CAT_NAME", "News");
        settings.putString("ORT_WHICH_PLAYER", "EXO");
        settings.putString("ORT_WHICH_PANEL", "xtreamcodes");
        settings.putString("ORT_PROFILE_ID", "1");
        // Profile credentials are stored encrypted, as the screen decrypts them to build stream
        // URLs.
        settings.putString("ORT_PROFILE_SERVER", Encrypt.encrypt(server));
        settings.putString("ORT_PROFILE_USERNAME", Encrypt.encrypt("demo"));
        settings.putString("ORT_PROFILE_PASSWORD", Encrypt.encrypt("p@ss word"));
        prefs = context.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
        // Stream format wav makes the screen build .wav URLs that match the served files; the
        // token is stored encrypted as well.
        prefs.edit().putString("streamFormat", "wav").putString("token", Encrypt.encrypt("tok")).commit();
        insert(new ProfileDatabase(context), "profiles", "name", "Default (XC)", "server", Encrypt.encrypt(server),
                "username", Encrypt.encrypt("demo"), "password", Encrypt.encrypt("p@ss word"));
        DatabaseHelper db = new DatabaseHelper(context);
        insert(db, "categories", "category_id", "10", "category_name", "News", "type", "live");
        insert(db, "categories", "category_id", "20", "category_name", "Sports", "type", "live");
        // Arguments are num, name, stream id, EPG id, category and direct source. Only City Live
        // has a direct source, equal to its own panel URL.
        channel(db, "1", "News One", "101", "news1.tv", "10", "");
        channel(db, "2", "World Report", "102", "world.tv", "10", "");
        channel(db, "3", "City Live", "103", "city.tv", "10", server + "/live/demo/p%40ss+word/103.wav");
        // Sport Arena is number 1 in Sports.
        channel(db, "1", "Sport Arena", "201", "arena.tv", "20", "");
        EpgDatabase epgDb = new EpgDatabase(context);
        // Minute offsets from now: Morning News is on air from −30 to +30, followed by Business
        // Hour and Interview. World Report Live has been on for 10 minutes.
        epgRow(epgDb, "news1.tv", -30, 30, "Morning News");
        epgRow(epgDb, "news1.tv", 30, 90, "Business Hour");
        epgRow(epgDb, "news1.tv", 90, 150, "Interview");
        epgRow(epgDb, "world.tv", -10, 50, "World Report Live");
    }

    @After
    public void tearDownPanel() {
        // A test that destroys and relaunches leaves controller on the newest screen, which may
        // already be destroyed; this check avoids destroying it twice.
        if (activity != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        panel.stop();
        // adsEnabled is static, so it is reset before the next test.
        Config.adsEnabled = false;
    }

    /** Stream URL of a live id as the screen builds it from the profile. */
    protected String liveUrl(String id) {
        return server + "/live/demo/p%40ss+word/" + id + ".wav";
    }

    /** Starts the screen with the app's extras (name, streamurl, stream_id, position, then key/value pairs). */
    protected PlayStreamEPGActivity launch(String name, String url, String streamId, String position, String... extra) {
        Intent intent = new Intent(context, PlayStreamEPGActivity.class).putExtra("name", name)
                .putExtra("streamurl", url).putExtra("stream_id", streamId).putExtra("position", position);
        // extra holds name/value pairs; an odd count would read past the end of the array.
        for (int i = 0; i < extra.length; i += 2) {
            intent.putExtra(extra[i], extra[i + 1]);
        }
        // setup() takes the screen through create, start and resume to visible; the following
        // second lets the first loading finish.
        controller = Robolectric.buildActivity(PlayStreamEPGActivity.class, intent).setup();
        activity = controller.get();
        run(1000);
        return activity;
    }

    protected PlayStreamEPGActivity launchLive() {
        return launch("News One", liveUrl("101"), "101", "0");
    }

    protected PlayStreamEPGActivity launchVod(String... extra) {
        settings.putString("ORT_WHICH_CAT", "VOD");
        // The six VOD-only extras come first, then the caller's pairs.
        String[] all = new String[extra.length + 6];
        System.arraycopy(new String[] {"program_desc", "A ship.", "isTrailer", "no", "movie_poster_from_list", ""}, 0, all, 0, 6);
        System.arraycopy(extra, 0, all, 6, extra.length);
        return launch("The Long Voyage", server + "/movie/demo/p%40ss+word/501.wav", "501", "0", all);
    }

    /** Runs the main looper and lets the players' threads work, in 100 ms rounds. */
    protected static void run(long ms) {
        // Rounds up to whole 100 ms steps: run(250) runs 3 rounds and run(50) runs 1.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Each round idles the main looper for 100 ms of simulated time, then sleeps 10 ms
                // of real time so player threads can post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs until the main ExoPlayer is ready (the panel's WAV loaded), at most 10 s. */
    protected void runUntilReady() {
        // State 3 is ExoPlayer's ready state. A null player counts as not ready, and after 100
        // rounds it returns without failing.
        for (int i = 0; i < 100 && (activity.exoPlayerMain == null || activity.exoPlayerMain.getPlaybackState() != 3); i++) {
            run(100);
        }
    }

    /** A key press as the remote sends it: down then up through the window. */
    protected void key(int code) {
        // Going through the activity's dispatchKeyEvent lets it handle the key as the window
        // would.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        run(200);
    }

    protected static void insert(SQLiteOpenHelper db, String table, String... kv) {
        ContentValues values = new ContentValues();
        // kv holds column/value pairs, all stored as text.
        for (int i = 0; i < kv.length; i += 2) {
            values.put(kv[i], kv[i + 1]);
        }
        db.getWritableDatabase().insert(table, null, values);
    }

    private static void channel(DatabaseHelper db, String num, String name, String id, String epgId, String cat,
            String direct) {
        insert(db, "channels", "num", num, "name", name, "stream_type", "live", "stream_id", id, "stream_icon", "",
                "epg_channel_id", epgId, "added", "0", "category_id", cat, "custom_sid", "", "tv_archive", "0",
                "direct_source", direct, "tv_archive_duration", "0");
    }

    private static String minutes(int offset, String pattern) {
        // The offset is in minutes from now; the 60000L factor makes the product a long.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(System.currentTimeMillis() + offset * 60000L));
    }

    private static void epgRow(EpgDatabase db, String channel, int start, int stop, String title) {
        // EPG database times use "yyyyMMddHHmmss Z", which includes the zone offset; each
        // description is the title plus " text".
        insert(db, "programmes", "channel_id", channel, "start", minutes(start, "yyyyMMddHHmmss Z"),
                "stop", minutes(stop, "yyyyMMddHHmmss Z"), "title", title, "description", title + " text");
    }

    private static String panelProgramme(int start, int stop, String title) {
        // Panel times use "yyyy/MM/dd HH:mm:ss" without a zone; each description is the title plus
        // " text", as in the EPG database rows.
        return "{\"start\":\"" + minutes(start, "yyyy/MM/dd HH:mm:ss") + "\",\"stop\":\"" + minutes(stop, "yyyy/MM/dd HH:mm:ss")
                + "\",\"title\":\"" + title + "\",\"description\":\"" + title + " text\"}";
    }
}
