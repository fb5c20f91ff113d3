/*
 * Covers remote commands and announcements, track choice with ExoPlayer and VLC, the VLC start
 * options, recording and aspect modes, and messages and reminders. Remote commands arrive as
 * package-scoped broadcasts, messages and reminders as local broadcasts. Dialogs are read back
 * through Robolectric's ShadowDialog, which tracks the latest and all shown dialogs. VLC tests
 * switch ORT_WHICH_PLAYER before launch and read state straight from activity.vlcPlayer, whose
 * track lists are set up front with MediaPlayer.setStreamInfo.
 */
package com.synolix.iptvthebest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import database.RecordingDatabase;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.MediaPlayer.TrackDescription;

/**
 * Jobs 12 (remote commands, announcement), 13 (subtitle/audio/video track choice), 15 (the VLC path),
 * 16 (VLC recording) and 18 (messages and programme reminders); the VLC aspect modes.
 */
public class RemoteAndVlcTest extends ScreenTestBase {
    /**
     * Sends the command in the comm extra of the broadcast action the screen listens for, limited
     * to this app's package. It then runs 200 ms so the receiver acts before any check.
     */
    private void remote(String command) {
        activity.sendBroadcast(new Intent("PlayStreamEPGActivity_finish_alert").putExtra("comm", command)
                .setPackage(context.getPackageName()));
        run(200);
    }

    /**
     * Switching the player setting before launching makes the screen open channel 101 with VLC
     * instead of ExoPlayer.
     */
    private PlayStreamEPGActivity launchVlc() {
        settings.putString("ORT_WHICH_PLAYER", "VLC");
        return launchLive();
    }

    private static TrackDescription[] tracks(String... names) {
        // Track ids start at 3, so they never equal the dialog row numbers, and a passing check
        // proves the id was applied, not the row. For example, "English" and "German" become ids 3
        // and 4.
        TrackDescription[] all = new TrackDescription[names.length];
        for (int i = 0; i < names.length; i++) {
            all[i] = new TrackDescription(i + 3, names[i]);
        }
        return all;
    }

    /**
     * Depth-first walk from root that appends every view of the given type to found, in child
     * order, and returns that same list.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Reads the title text from the custom layout of the last shown dialog.
     */
    private static String latestDialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title_xd)).getText().toString();
    }

    /**
     * Clicks a row in the item list of the last shown AlertDialog.
     */
    private static void pickLatest(int row) {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(row);
    }

    @Test
    public void remoteCommandsDriveVodPlaybackAndShowTheAnnouncementForItsMinutes() {
        launchVod();
        runUntilReady();
        run(6000);
        float volume = activity.exoPlayerMain.getVolume();
        // Each volume command moves the player volume by 0.1, down then back up.
        remote("volumedown");
        assertEquals(volume - 0.1f, activity.exoPlayerMain.getVolume(), 0.001f);
        remote("volumeup");
        assertEquals(volume, activity.exoPlayerMain.getVolume(), 0.001f);
        long position = activity.exoPlayerMain.getCurrentPosition();
        remote("forward");
        // Forward must jump more than 10 s, and rewind must bring the position back below 5 s past
        // the earlier reading.
        assertTrue(activity.exoPlayerMain.getCurrentPosition() > position + 10000);
        remote("rewind");
        assertTrue(activity.exoPlayerMain.getCurrentPosition() < position + 5000);
        // pause, play and stop all show in playWhenReady; stop leaves it false.
        remote("pause");
        assertFalse(activity.exoPlayerMain.getPlayWhenReady());
        remote("play");
        assertTrue(activity.exoPlayerMain.getPlayWhenReady());
        remote("stop");
        assertFalse(activity.exoPlayerMain.getPlayWhenReady());

        // The announcement is read from prefs when showAnn arrives. ann_disappear "1" keeps it for
        // one minute, so it is still shown at 58 s and hidden by 61 s.
        prefs.edit().putString("announcement", "Maintenance tonight").putString("ann_status", "ACTIVE")
                .putString("ann_disappear", "1").commit();
        assertEquals(0f, activity.announceLayout.getAlpha(), 0f);
        remote("showAnn");
        // Shown or hidden is judged by alpha: 1 shown, 0 hidden.
        assertEquals(1f, activity.announceLayout.getAlpha(), 0f);
        assertEquals("Maintenance tonight", activity.announceView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertEquals(1f, activity.announceLayout.getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0f, activity.announceLayout.getAlpha(), 0f);
    }

    @Test
    public void exoTrackButtonsApplyTheChosenAudioTrackAndShowNoSubtitles() {
        launchVod();
        runUntilReady();
        activity.subButton.performClick();
        run(200);
        // The WAV stream has no text track, so the subtitle button shows the no-subtitles dialog
        // instead of a picker.
        assertEquals("No Subtitles Available.", latestDialogText());
        activity.audioButton.performClick();
        run(200);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Choose Audio Track", shadowOf(dialog).getTitle().toString());
        // The audio button's tag holds the renderer index whose track groups the dialog lists;
        // before a choice there is no override for them.
        int renderer = (Integer) activity.audioButton.getTag();
        MappingTrackSelector.MappedTrackInfo info = activity.trackSelector.getCurrentMappedTrackInfo();
        TrackGroupArray groups = info.getTrackGroups(renderer);
        assertNull(activity.trackSelector.getParameters().getSelectionOverride(renderer, groups));
        // Rows are found as CheckedTextViews anywhere in the dialog's decor view. Clicking the
        // third and confirming with OK sets an override for that renderer.
        List<CheckedTextView> rows = find(dialog.getWindow().getDecorView(), CheckedTextView.class, new ArrayList<>());
        rows.get(2).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(100);
        assertNotNull(activity.trackSelector.getParameters().getSelectionOverride(renderer, groups));
    }

    @Test
    public void vlcTrackButtonsListTheStreamTracksAndSelectThePickedOne() {
        TrackDescription[] audio = tracks("English", "German");
        TrackDescription[] video = tracks("720p", "1080p");
        TrackDescription[] spu = tracks("French", "Spanish");
        // Registers, for the channel 101 URL, the audio, video and subtitle lists the VLC player
        // will report.
        MediaPlayer.setStreamInfo(liveUrl("101"), 0, audio, video, spu);
        launchVlc();
        activity.subButton.performClick();
        assertEquals("Choose Subtitle Language", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // Picking row 1 in each dialog must select the second track, id 4 by the tracks helper.
        pickLatest(1);
        assertEquals(spu[1].id, activity.vlcPlayer.getSpuTrack());
        activity.audioButton.performClick();
        assertEquals("Choose Audio Track", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        pickLatest(1);
        assertEquals(audio[1].id, activity.vlcPlayer.getAudioTrack());
        activity.videoButton.performClick();
        pickLatest(1);
        assertEquals(video[1].id, activity.vlcPlayer.getVideoTrack());
    }

    @Test
    public void vlcPathUsesBufferAgentAndDecoderPrefsPreviewSizeThenZoomModeInFullScreen() {
        // These prefs feed the VLC start: a 1500 ms buffer, a user agent, hardware decoding off
        // and resize mode 2.
        prefs.edit().putString("plyer_vlc_buffer", "1500").putString("agent", "IPTV-Test/2")
                .putString("vlc_hw", "no").putString("video_resize_vlc", "2").commit();
        launchVlc();
        MediaPlayer vlc = activity.vlcPlayer;
        assertTrue(vlc.isPlaying());
        // The buffer appears twice on the library options, as live and file caching, and once on
        // the media, as network caching.
        assertTrue(vlc.libVLC.getOptions().contains("--live-caching=1500"));
        assertTrue(vlc.libVLC.getOptions().contains("--file-caching=1500"));
        assertTrue(vlc.getMedia().getOptions().contains(":network-caching=1500"));
        assertTrue(vlc.getMedia().getOptions().contains(":http-user-agent=IPTV-Test/2"));
        assertFalse(vlc.getMedia().isHWDecoderEnabled());
        // In EPG view, the preview window is 45% of the screen width plus one density unit wide,
        // and 0.56 of that 45% high. For example, 960 px at density 1 gives 433 by 241.
        int width = (int) (activity.screenWidth * 0.45);
        assertEquals(width + (int) activity.density, vlc.getVLCVout().getWindowWidth());
        assertEquals((int) (activity.screenWidth * 0.45 * 0.56), vlc.getVLCVout().getWindowHeight());

        // Clicking the playing channel's row goes full screen. The window then fills the screen,
        // and resize mode 2 applies as a 4:3 aspect.
        activity.channelListView.performItemClick(null, 0, 0);
        run(1000);
        assertEquals("0", activity.viewMode);
        assertEquals(activity.screenWidth, vlc.getVLCVout().getWindowWidth());
        assertEquals(activity.screenHeight, vlc.getVLCVout().getWindowHeight());
        assertEquals("4:3", vlc.getAspectRatio());
    }

    @Test
    public void vlcRecordButtonRestartsTheStreamIntoAFileAndRegistersIt() {
        // Recordings go to a rec folder under the JVM temp directory.
        String recPath = new File(System.getProperty("java.io.tmpdir"), "rec").getPath();
        prefs.edit().putString("rec_path", recPath).commit();
        launchVlc();
        // With no vlc_hw pref, hardware decoding is on.
        assertTrue(activity.vlcPlayer.getMedia().isHWDecoderEnabled());
        MediaPlayer before = activity.vlcPlayer;
        // Recording shows the logo and releases the running player. It then starts a new one on
        // the same URL with a :sout option.
        activity.recButton.performClick();
        assertEquals(View.VISIBLE, activity.recordingLogo.getVisibility());
        assertTrue(before.isReleased());
        assertTrue(activity.vlcPlayer.isPlaying());
        assertEquals(liveUrl("101"), activity.vlcPlayer.getMedia().getUri().toString());
        String sout = null;
        // Keeps the last :sout option found, or null if there is none.
        for (String option : activity.vlcPlayer.getMedia().getOptions()) {
            sout = option.startsWith(":sout=") ? option : sout;
        }
        // The option sends output both to the display and to an MP4 file under recPath. The file
        // name starts with the channel name without its space.
        String prefix = ":sout=#duplicate{dst=display,dst=standard{access=file,mux=mp4,dst=" + recPath + "/NewsOne";
        assertTrue(sout, sout.startsWith(prefix) && sout.endsWith(".mp4}}"));
        try (Cursor rows = new RecordingDatabase(context).getReadableDatabase()
                .rawQuery("SELECT path, channel_name, url FROM recordings", null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            // The stored path is the file part of the option, from recPath up to but not including
            // the two closing braces.
            assertEquals(sout.substring(sout.indexOf(recPath), sout.length() - 2), rows.getString(0));
            assertEquals("News One", rows.getString(1));
            assertEquals(liveUrl("101"), rows.getString(2));
        }
        // A second click stops recording: the logo hides and the player's media has no :sout
        // option left.
        activity.recButton.performClick();
        assertEquals(View.GONE, activity.recordingLogo.getVisibility());
        assertFalse(activity.vlcPlayer.getMedia().getOptions().stream().anyMatch(o -> o.startsWith(":sout=")));
    }

    @Test
    public void messagesShowInADialogAndAConfirmedReminderOpensItsChannel() {
        launchLive();
        controller.pause().resume();
        // Counting shown dialogs first lets the test check that the message adds exactly one.
        int shown = ShadowDialog.getShownDialogs().size();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        broadcasts.sendBroadcast(new Intent("PlayStreamEPGActivityProgramAndMessageReceiver")
                .putExtra("message", "Server restart at 2am").putExtra("type", "message"));
        run(200);
        // The dialog puts "Message!" and a line break in front of the message text.
        assertEquals("Message!\nServer restart at 2am", latestDialogText());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        Dialog message = ShadowDialog.getLatestDialog();
        // Yes on a plain message closes the dialog and leaves the screen running.
        message.findViewById(R.id.button_yes).performClick();
        run(500);
        assertFalse(message.isShowing());
        assertFalse(activity.isFinishing());

        // A reminder takes its target channel from these settings. The direct source is empty, so
        // the expected URL is the panel URL built from stream id 102.
        settings.putString("ORT_program_reminder_Channel_name", "World Report");
        settings.putString("ORT_program_reminder_Category_id", "10");
        settings.putString("ORT_program_reminder_Category_name", "News");
        settings.putString("ORT_program_reminder_Stream_id", "102");
        settings.putString("ORT_program_reminder_Direct_source", "");
        broadcasts.sendBroadcast(new Intent("PlayStreamEPGActivityProgramAndMessageReceiver")
                .putExtra("message", "World Report starts").putExtra("type", "reminder"));
        run(200);
        assertEquals("Message!\nWorld Report starts", latestDialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        // Waits up to 5 s for the screen to finish after the reminder is confirmed.
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            run(100);
        }
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayStreamEPGActivity.class.getName(), next.getComponent().getClassName());
        // The new screen starts on World Report's panel URL at list position 1, with ORT_WHICH_CAT
        // set to TV.
        assertEquals(liveUrl("102"), next.getStringExtra("streamurl"));
        assertEquals("World Report", next.getStringExtra("name"));
        assertEquals("102", next.getStringExtra("stream_id"));
        assertEquals("1", next.getStringExtra("position"));
        assertEquals("TV", settings.getString("ORT_WHICH_CAT", ""));
        // Once the screen is destroyed, a message broadcast must show no dialog.
        controller.pause().stop().destroy();
        shown = ShadowDialog.getShownDialogs().size();
        broadcasts.sendBroadcast(new Intent("PlayStreamEPGActivityProgramAndMessageReceiver")
                .putExtra("message", "After close").putExtra("type", "message"));
        run(200);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void vlcAspectModesSetAspectAndScaleAndAnUnknownModeLeavesThem() {
        launchVlc();
        MediaPlayer vlc = activity.vlcPlayer;
        String screen = activity.screenWidth + ":" + activity.screenHeight;
        // Expected per mode: 0 gives no aspect and scale 0, 1 gives 16:9, 2 gives 4:3, 3 gives no
        // aspect and scale 1, and 4 gives the screen's width:height.
        String[] aspects = {null, "16:9", "4:3", null, screen};
        float[] scales = {0f, 0f, 0f, 1f, 0f};
        for (int mode = 0; mode < 5; mode++) {
            // Setting "x" and 7 before each mode proves that applyVlcAspect overwrote both values.
            vlc.setAspectRatio("x");
            vlc.setScale(7f);
            activity.resizeMode = mode;
            activity.applyVlcAspect(true);
            assertEquals("mode " + mode, aspects[mode], vlc.getAspectRatio());
            assertEquals("mode " + mode, scales[mode], vlc.getScale(), 0f);
        }
        // Mode 9 runs without that reset, so the expected values are the ones mode 4 left, showing
        // that an unknown mode changes neither.
        activity.resizeMode = 9;
        activity.applyVlcAspect(true);
        assertEquals(screen, vlc.getAspectRatio());
        assertEquals(0f, vlc.getScale(), 0f);
    }
}
