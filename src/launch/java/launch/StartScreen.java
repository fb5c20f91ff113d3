/*
 * Builds a whole app state from a JSON data file, starts the player activity under Robolectric and
 * prints a text dump of the screen after each scripted step. main passes the command-line
 * arguments through a system property joined by newlines, because JUnitCore calls start with no
 * arguments of its own. start then writes the EPG and WAV fixtures to a temp folder and serves
 * them through a PanelServer. It seeds settings, prefs, profiles, categories, channels and
 * programmes, builds the activity, and runs the steps in argument order. It ends with a PNG of the
 * decor view and the set of panel requests.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synolix.iptvthebest.PlayStreamEPGActivity;
import com.synolix.iptvthebest.encryption.Encrypt;
import com.synolix.iptvthebest.util.Config;

import database.DatabaseHelper;
import database.EpgDatabase;
import database.ProfileDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import panel.PanelServer;
import settings.SettingsProvider;

/**
 * Starts the player screen under Robolectric (the host here) the way the app launches it, from a
 * data file, runs the steps named on the command line and prints what the screen shows. A
 * launcher, not a test: it asserts nothing.
 *
 * <p>Arguments: DATA.json, then any of set:KEY=VALUE (a setting, before the start),
 * pref:KEY=VALUE (an app pref, before the start), wait:SECONDS, key:NAME (KEYCODE_NAME down and
 * up), click:VIEW_ID, tap (on the player), select:ROW, item:ROW, longitem:ROW (side list),
 * epgitem:ROW, seekbar:SECONDS, broadcast:COMMAND, message:TYPE:TEXT, resume, dialog:yes|no|ITEM, show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StartScreen {
    /**
     * The exit code is 0 only when the JUnit run succeeded; each failure's stack trace is printed
     * before exiting.
     */
    public static void main(String[] args) {
        // No argument may contain a newline, since newline is the separator start splits on to get
        // the arguments back.
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(StartScreen.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Both fields are set once in start, after setup, and are then read by step, show and
     * screenshot.
     */
    private PlayStreamEPGActivity activity;
    private ActivityController<PlayStreamEPGActivity> controller;

    @Test
    public void start() throws Exception {
        // The list is copied so it can be changed: remove(0) takes the data file path off the
        // front, leaving only steps and set:/pref: overrides.
        List<String> args = new ArrayList<>(List.of(System.getProperty("start.args", "").split("\n")));
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(args.remove(0)).toPath()),
                StandardCharsets.UTF_8));
        Context context = RuntimeEnvironment.getApplication();
        // Holds the panel EPG file and the generated media files that the PanelServer serves.
        File work = Files.createTempDirectory("screen").toFile();
        JSONObject profile = data.getJSONObject("profile");
        File epgFile = new File(work, "panel_epg.json");
        // Panel programmes get their minute offsets turned into wall-clock times in
        // slash-separated form; a missing "panel_epg" gives an empty object.
        Files.write(epgFile.toPath(), programmes(data.optJSONObject("panel_epg"), "yyyy/MM/dd HH:mm:ss")
                .toString().getBytes(StandardCharsets.UTF_8));
        JSONObject media = data.optJSONObject("media");
        // "media" is optional; each key is a file name and its value the WAV length in seconds.
        for (Iterator<String> it = media == null ? List.<String>of().iterator() : media.keys(); it.hasNext(); ) {
            String name = it.next();
            writeWav(new File(work, name), media.getInt(name));
        }
        PanelServer panel = new PanelServer(work, epgFile, profile.getString("username"), profile.getString("password"));
        panel.start();
        // This URL replaces every "@server" placeholder below and is stored as the profile server.
        String server = panel.baseUrl();

        SettingsProvider settings = SettingsProvider.get();
        // The editor is committed only once, at the token line, so the prefs from the data file
        // and from pref: arguments land in a single commit.
        SharedPreferences.Editor prefs = context.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE).edit();
        JSONObject set = data.optJSONObject("settings");
        // Unlike "media", the "settings" and "prefs" objects must be present, because
        // optJSONObject returns null for a missing key and keys() is called on the result.
        for (Iterator<String> it = set.keys(); it.hasNext(); ) {
            String key = it.next();
            settings.putString(key, set.getString(key).replace("@server", server));
        }
        JSONObject pref = data.optJSONObject("prefs");
        for (Iterator<String> it = pref.keys(); it.hasNext(); ) {
            String key = it.next();
            prefs.putString(key, pref.getString(key).replace("@server", server));
        }
        for (String arg : args) {
            // Takes the text after the first colon and splits it once on "=", so values may
            // contain "=": "set:K=a=b" gives ["K", "a=b"]. These run after the data file values,
            // so they override them.
            String[] kv = arg.substring(arg.indexOf(':') + 1).split("=", 2);
            if (arg.startsWith("set:")) {
                settings.putString(kv[0], kv[1]);
            } else if (arg.startsWith("pref:")) {
                prefs.putString(kv[0], kv[1]);
            }
        }
        // The token is stored encoded, with "token" as its default, and the commit writes every
        // queued pref.
        prefs.putString("token", Encrypt.encrypt(profile.optString("token", "token"))).commit();
        // These three settings are written after the set: arguments, so a set: argument cannot
        // override the profile server, username or password.
        settings.putString("ORT_PROFILE_SERVER", Encrypt.encrypt(server));
        settings.putString("ORT_PROFILE_USERNAME", Encrypt.encrypt(profile.getString("username")));
        settings.putString("ORT_PROFILE_PASSWORD", Encrypt.encrypt(profile.getString("password")));
        ContentValues row = new ContentValues();
        // The profile row takes its name from the ORT_PROFILE setting, falling back to "Default
        // (XC)".
        row.put("name", settings.getString("ORT_PROFILE", "Default (XC)"));
        row.put("server", Encrypt.encrypt(server));
        row.put("username", Encrypt.encrypt(profile.getString("username")));
        row.put("password", Encrypt.encrypt(profile.getString("password")));
        new ProfileDatabase(context).getWritableDatabase().insert("profiles", null, row);
        // A missing array inserts nothing.
        insert(new DatabaseHelper(context), "categories", data.optJSONArray("categories"));
        insert(new DatabaseHelper(context), "channels", data.optJSONArray("channels"));
        JSONArray epg = new JSONArray();
        // Database programmes use a compact format with a zone offset. The per-channel arrays are
        // flattened into one list, and each object is tagged with its channel key as channel_id.
        JSONObject dbEpg = programmes(data.optJSONObject("epg"), "yyyyMMddHHmmss Z");
        for (Iterator<String> it = dbEpg.keys(); it.hasNext(); ) {
            String channel = it.next();
            for (int i = 0; i < dbEpg.getJSONArray(channel).length(); i++) {
                // put returns the same object, so the programme itself is appended with the new
                // field.
                epg.put(dbEpg.getJSONArray(channel).getJSONObject(i).put("channel_id", channel));
            }
        }
        insert(new EpgDatabase(context), "programmes", epg);
        JSONObject vlc = data.optJSONObject("vlc_streams");
        // Each key is a stream URL that may hold "@server". Its registered info gives a length of
        // 0 when "length" is absent, and empty track arrays for missing kinds.
        for (Iterator<String> it = vlc == null ? List.<String>of().iterator() : vlc.keys(); it.hasNext(); ) {
            String url = it.next();
            JSONObject info = vlc.getJSONObject(url);
            MediaPlayer.setStreamInfo(url.replace("@server", server), info.optLong("length"), tracks(info, "audio"),
                    tracks(info, "video"), tracks(info, "spu"));
        }

        JSONObject series = data.optJSONObject("series");
        // The series statics are set before the activity is built, so its start sees them.
        if (series != null) {
            com.synolix.iptvthebest.SeriesActivity.seriesId = series.getString("id");
            com.synolix.iptvthebest.SeriesActivity.episodes = series.getJSONArray("episodes");
        }
        Intent intent = new Intent(context, PlayStreamEPGActivity.class);
        JSONObject extras = data.getJSONObject("intent");
        // Every extra is put as a string, with "@server" replaced.
        for (Iterator<String> it = extras.keys(); it.hasNext(); ) {
            String key = it.next();
            intent.putExtra(key, extras.getString(key).replace("@server", server));
        }
        System.out.println("== start " + intent.getStringExtra("streamurl"));
        // setup() takes the activity through create, start, resume and visible before any step
        // runs.
        controller = Robolectric.buildActivity(PlayStreamEPGActivity.class,
                intent).setup();
        activity = controller.get();
        // Gives the player's start-up two seconds of looper time before the first dump.
        run(2000);
        show("after start");
        // set: and pref: arguments were already applied before the start, so they are skipped
        // here. Every other argument is one step followed by a dump.
        for (String arg : args) {
            if (arg.startsWith("set:") || arg.startsWith("pref:")) {
                continue;
            }
            step(arg);
            show("after " + arg);
        }
        // The path is relative to the working directory.
        screenshot(new File("target/screen.png"));
        // The LinkedHashSet drops repeated requests but keeps the order in which each was first
        // made.
        System.out.println("== panel requests: " + new java.util.LinkedHashSet<>(panel.requests()));
        // Lifecycle calls are skipped for an activity that already finished itself.
        if (!activity.isFinishing()) {
            controller.pause().stop().destroy();
        }
        panel.stop();
    }

    /** Lets the main looper and the players' own threads run for about this many ms of both clocks. */
    private static void run(long ms) throws InterruptedException {
        // Each slice advances the main looper's clock by 100 ms, then sleeps 20 ms of real time so
        // background threads can move. Requests round up to whole slices: run(250) loops at t = 0,
        // 100 and 200, which is 300 ms of looper time and about 60 ms of real time.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private void step(String arg) throws Exception {
        // The limit of 3 lets message text keep its colons: "message:info:a:b" gives ["message",
        // "info", "a:b"].
        String[] p = arg.split(":", 3);
        View target;
        switch (p[0]) {
            case "wait":
                // Seconds may be fractional: "wait:1.5" idles for 1500 ms. It returns early, so a
                // wait is not followed by the extra run(500) at the end.
                run((long) (Double.parseDouble(p[1]) * 1000));
                return;
            case "key":
                // "key:DPAD_LEFT" becomes KEYCODE_DPAD_LEFT; a name with no matching code gives
                // KEYCODE_UNKNOWN.
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + p[1]);
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            case "click":
                // The view is looked up by its resource entry name in the app package, e.g.
                // "click:button_yes".
                target = activity.findViewById(activity.getResources().getIdentifier(p[1], "id", activity.getPackageName()));
                target.performClick();
                break;
            case "tap":
                target = activity.topLayerLayout;
                long now = SystemClock.uptimeMillis();
                // A touch down and an up 50 ms later at (10, 10) make one tap. The extra 400 ms
                // runs before the usual 500 ms.
                target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
                target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
                run(400);
                break;
            case "select":
                activity.channelListView.requestFocusFromTouch();
                // The row index is zero-based.
                activity.channelListView.setSelection(Integer.parseInt(p[1]));
                break;
            case "item":
            case "longitem":
            case "epgitem":
                android.widget.ListView list = p[0].equals("epgitem") ? activity.epgListView : activity.channelListView;
                int row = Integer.parseInt(p[1]);
                if (p[0].equals("longitem")) {
                    // The long-click listener is called directly with a null view and id equal to
                    // the row, so the list must have one set.
                    list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
                } else {
                    // Clicks with a null view and an id equal to the row; the ListView has no
                    // child view for it here.
                    list.performItemClick(null, row, row);
                }
                break;
            case "seekbar":
                // setProgress alone does not end a drag, so the stop-tracking callback is called
                // by hand to make the activity act on the new value.
                activity.seekbarVideo.setProgress(Integer.parseInt(p[1]));
                shadowOf(activity.seekbarVideo).getOnSeekBarChangeListener().onStopTrackingTouch(activity.seekbarVideo);
                break;
            case "broadcast":
                // Sent as a global broadcast scoped to the app package by setPackage, with the
                // command in the "comm" extra.
                activity.sendBroadcast(new Intent("PlayStreamEPGActivity_finish_alert").putExtra("comm", p[1])
                        .setPackage(activity.getPackageName()));
                break;
            case "resume":
                // Pausing first makes the activity go through its onResume path again.
                controller.pause().resume();
                break;
            case "message":
                // Sent through the local broadcast manager; "message:TYPE" without text sends an
                // empty message.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(
                        new Intent("PlayStreamEPGActivityProgramAndMessageReceiver").putExtra("type", p[1])
                                .putExtra("message", p.length > 2 ? p[2] : ""));
                break;
            case "dialog":
                // "yes" or "no" clicks the view with id button_yes or button_no in the latest
                // dialog. Any other value must be a row number: that list row is clicked, then OK
                // if the dialog has one.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (p[1].equals("yes") || p[1].equals("no")) {
                    dialog.findViewById(activity.getResources().getIdentifier("button_" + p[1], "id",
                            activity.getPackageName())).performClick();
                } else {
                    AlertDialog alert = (AlertDialog) dialog;
                    alert.getListView().performItemClick(null, Integer.parseInt(p[1]), 0);
                    if (alert.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    }
                }
                break;
            default:
                break;
        }
        // Gives the screen half a second of looper time to react before the dump.
        run(500);
    }

    private void show(String when) {
        PlayStreamEPGActivity a = activity;
        // The header notes when the activity has finished, since the fields below may then be
        // stale.
        StringBuilder out = new StringBuilder("== " + when + (a.isFinishing() ? " (screen finished)" : "") + "\n");
        // viewMode "1" is the EPG layout; any other value is reported as full screen.
        out.append("view: ").append("1".equals(a.viewMode) ? "EPG view" : "full screen")
                .append(" | category: ").append(a.catNameView.getText())
                .append(" | channel: ").append(a.channelName).append(" (").append(a.streamId).append(")\n");
        if (a.exoPlayerMain != null) {
            // ExoPlayer playback states run from 1 (idle) to 4 (ended), so slot 0 of the name
            // array is never used.
            out.append("player: ExoPlayer state=").append(new String[] {"", "IDLE", "BUFFERING", "READY", "ENDED"}
                    [a.exoPlayerMain.getPlaybackState()]).append(" playing=").append(a.exoPlayerMain.isPlaying())
                    .append(" position=").append(a.exoPlayerMain.getCurrentPosition() / 1000).append("s volume=")
                    .append(Math.round(a.exoPlayerMain.getVolume() * 100)).append("% resize=").append(a.resizeMode)
                    .append(a.exoPlayerMain.getPlayerError() == null ? "" : " error=" + a.exoPlayerMain.getPlayerError()
                            .getErrorCodeName());
        } else if (a.vlcPlayer != null) {
            out.append("player: VLC playing=").append(a.vlcPlayer.isPlaying()).append(" time=")
                    .append(a.vlcPlayer.getTime() / 1000).append("s/").append(a.vlcPlayer.getLength() / 1000)
                    .append("s volume=").append(a.vlcPlayer.getVolume()).append(" aspect=")
                    .append(a.vlcPlayer.getAspectRatio()).append(" options=").append(a.vlcPlayer.getMedia().getOptions());
        } else {
            out.append("player: none");
        }
        out.append(" | state=").append(a.playerState).append(" | url: ").append(a.streamUrl).append("\n");
        if (a.exoPlayer != null) {
            out.append("ad player: state=").append(a.exoPlayer.getPlaybackState()).append(" ad tag: ").append(a.contentUrl)
                    .append("\n");
        }
        // The side list shows each row's "name" value, or the row itself when it is not a Map.
        out.append("side list: ").append(rows(a.channelListView.getAdapter(), "name"))
                .append(" selected=").append(a.channelListView.getSelectedItemPosition()).append("\n");
        out.append("now/next: ").append(a.programDescView.getText()).append("\n");
        out.append("info: ").append(a.epgChannelNameView.getText()).append(" | ").append(a.epgTitleView.getText())
                .append(" | ").append(a.epgTimeView.getText()).append(" | ").append(a.programDesc2View.getText())
                .append(a.whichChEpgView.getVisibility() == View.VISIBLE ? " | EPG of: " + a.whichChEpgView.getText() : "")
                .append("\n");
        out.append("EPG rows: ").append(a.epgList == null ? "[]" : a.epgList).append("\n");
        out.append("visible: ").append(visible((ViewGroup) a.getWindow().getDecorView())).append("\n");
        out.append("seek: ").append(a.startTimeView.getText()).append(" / ").append(a.endTimeView.getText())
                .append(" bar=").append(a.seekbarVideo.getProgress()).append("/").append(a.seekbarVideo.getMax())
                .append(" | volume bars: ").append(a.audioVolumeBar.getProgress()).append(", ")
                .append(a.videoVolumeBar.getProgress()).append(" | announcement: ").append(a.announceView.getText())
                .append(" alpha=").append(a.announceLayout.getAlpha()).append("\n");
        // The dialog block appears only while the latest dialog is still showing. The count
        // includes every shown dialog that is still open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog (").append(ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count())
                    .append(" open): ").append(texts(dialog.getWindow().getDecorView())).append("\n");
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            out.append("last toast: ").append(ShadowToast.getTextOfLatestToast()).append("\n");
        }
        // peek leaves the started intent in place, so it is printed again in every later dump.
        Intent next = shadowOf(a).peekNextStartedActivity();
        if (next != null) {
            out.append("started: ").append(next.getComponent().getShortClassName()).append(" ").append(next.getExtras())
                    .append("\n");
        }
        System.out.print(out);
    }

    private static String rows(ListAdapter adapter, String key) {
        List<Object> names = new ArrayList<>();
        // A null adapter gives "[]".
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof java.util.Map ? ((java.util.Map<?, ?>) item).get(key) : item);
        }
        return names.toString();
    }

    /** Ids of the visible views that have one, skipping hidden subtrees. */
    private static String visible(ViewGroup group) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            // App resource ids have 0x7f in the top byte: 0x7f0a0012 >>> 24 is 0x7f. Framework ids
            // and generated ids are left out, since they have no app entry name.
            if (child.getId() > 0 && (child.getId() >>> 24) == 0x7f) {
                ids.append(child.getResources().getResourceEntryName(child.getId())).append(' ');
            }
            // Adapter views are not walked, so list rows do not flood the output; the side list is
            // printed apart from this.
            if (child instanceof ViewGroup && !(child instanceof android.widget.AdapterView)) {
                ids.append(visible((ViewGroup) child));
            }
        }
        return ids.toString();
    }

    private static String texts(View view) {
        // Buttons extend TextView, so their labels are printed too.
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "] ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof android.widget.ListView) {
            ListAdapter adapter = ((android.widget.ListView) view).getAdapter();
            // A list prints its adapter rows instead of its row views; the empty key makes Map
            // rows print their value under "".
            return "items=" + rows(adapter, "") + " ";
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // Hidden children and everything under them are skipped.
            if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private void screenshot(File file) {
        try {
            View root = activity.getWindow().getDecorView();
            // A decor view with zero width or height makes createBitmap throw. The catch below
            // reports that and lets the run go on.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + file);
        } catch (Throwable e) {
            System.out.println("== no screenshot: " + e);
        }
    }

    /** Channel name -> programmes whose start/stop are minutes from now, written in the given format. */
    private static JSONObject programmes(JSONObject byChannel, String format) throws Exception {
        JSONObject out = new JSONObject();
        SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
        // now is rounded down to a whole minute. Offsets {start: -5, stop: 25} give a programme
        // that began 5 minutes before that minute and ends 25 minutes after it.
        long now = System.currentTimeMillis() / 60000 * 60000;
        for (Iterator<String> it = byChannel == null ? List.<String>of().iterator() : byChannel.keys(); it.hasNext(); ) {
            String channel = it.next();
            JSONArray list = new JSONArray();
            for (int i = 0; i < byChannel.getJSONArray(channel).length(); i++) {
                // Each programme is copied through its text form, so the caller's data object is
                // left unchanged.
                JSONObject p = new JSONObject(byChannel.getJSONArray(channel).getJSONObject(i).toString());
                p.put("start", f.format(new Date(now + p.getLong("start") * 60000)));
                p.put("stop", f.format(new Date(now + p.getLong("stop") * 60000)));
                list.put(p);
            }
            out.put(channel, list);
        }
        return out;
    }

    private static void insert(android.database.sqlite.SQLiteOpenHelper db, String table, JSONArray rows)
            throws Exception {
        // A null array inserts nothing. Every value is stored as its string form, because
        // getString turns numbers into text.
        for (int i = 0; rows != null && i < rows.length(); i++) {
            ContentValues values = new ContentValues();
            JSONObject row = rows.getJSONObject(i);
            for (Iterator<String> it = row.keys(); it.hasNext(); ) {
                String key = it.next();
                values.put(key, row.getString(key));
            }
            db.getWritableDatabase().insert(table, null, values);
        }
    }

    private static MediaPlayer.TrackDescription[] tracks(JSONObject info, String kind) throws Exception {
        JSONArray names = info.optJSONArray(kind);
        MediaPlayer.TrackDescription[] out = new MediaPlayer.TrackDescription[names == null ? 0 : names.length()];
        for (int i = 0; i < out.length; i++) {
            // Track ids start at 1 in list order: ["en", "de"] gives (1, "en") and (2, "de").
            out[i] = new MediaPlayer.TrackDescription(i + 1, names.getString(i));
        }
        return out;
    }

    /**
     * A mono 8 kHz G.711 A-law WAV of silence, seconds long: a stream the real ExoPlayer loads. The host has
     * no audio decoder for it, so playback runs on the player's own clock, which follows Robolectric's.
     */
    public static void writeWav(File file, int seconds) throws Exception {
        // One byte per sample at 8000 samples per second. For 3 seconds that is 24000 data bytes
        // and a RIFF size of 36 + 24000 = 24036.
        int n = 8000 * seconds;
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Truncates a file already at this path, so a shorter WAV does not keep old trailing
            // bytes.
            out.setLength(0);
            out.writeBytes("RIFF");
            // RandomAccessFile writes big-endian, but WAV header fields are little-endian, so each
            // number is byte-reversed first.
            out.writeInt(Integer.reverseBytes(36 + n));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            // Format tag 6 is A-law, followed by one channel and the 8000 Hz sample rate.
            out.writeShort(Short.reverseBytes((short) 6));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(8000));
            // The byte rate equals the sample rate, because one channel of 8-bit samples has a
            // block size of 1 byte.
            out.writeInt(Integer.reverseBytes(8000));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 8));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(n));
            byte[] samples = new byte[n];
            // Every sample byte holds the same value, which gives the silence described above.
            java.util.Arrays.fill(samples, (byte) 0xD5);
            out.write(samples);
        }
    }
}
