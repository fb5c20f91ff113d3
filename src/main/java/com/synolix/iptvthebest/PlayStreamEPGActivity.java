/*
 * Runs the playback screen for live TV, favorites, VOD and series, driving either an ExoPlayer or
 * a LibVLC player as the ORT_WHICH_PLAYER setting says, with a side channel list and EPG panel for
 * live categories. onCreate reads the intent extras and preferences, lays out the views, starts
 * CategoryLoadTask for live categories and ends by calling initExoPlayer or playVlcStream; most
 * later methods branch again on the same player and category settings. Keys, taps and
 * FinishAlertReceiver commands funnel into shared methods for zapping, category steps, volume,
 * seeking and play/pause. EPG rows come from the local EPG database through showEpgFromDb, or from
 * a server request answered in onResult and parseEpg. When ads are enabled, a second ExoPlayer
 * with the IMA loader plays ad tags, and stopPlayback hands control back to the content player.
 * Main-looper Handlers run the hide, volume, announcement and EPG timers, and cancelCallbacks with
 * releasePlayers tear playback down before finish.
 */
package com.synolix.iptvthebest;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.video.VideoSize;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bumptech.glide.Glide;

import actions.ForwardClickListener;
import actions.RecordClickListener;
import actions.RecordFocusListener;
import actions.SubtitleFocusListener;

import ads.AdsLoaderProvider;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.synolix.iptvthebest.encryption.Encrypt;
import com.synolix.iptvthebest.exo.CustomTrackSelectionView;
import com.synolix.iptvthebest.util.Config;
import com.synolix.iptvthebest.util.Methods;

import content.ChannelRepository;

import database.DatabaseHelper;
import database.EpgDatabase;
import database.ProfileDatabase;
import database.RecordingDatabase;
import database.SeriesDatabase;

import db.EpgData;

import com.google.android.exoplayer2.source.MediaSource;

import handlers.CategoryLeftClickListener;
import handlers.ChannelDownClickListener;
import handlers.ChannelUpClickListener;
import handlers.PlayClickListener;
import handlers.RewindClickListener;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import media.DataSourceUtil;

import model.Channel;
import model.Profile;

import network.OnAsyncTaskResult;
import network.VolleyGetStringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.HWDecoderUtil;

import playerui.AudioFocusListener;
import playerui.BackFocusListener;
import playerui.ButtonFocusListener;
import playerui.ChannelAdapter;
import playerui.ChannelClickListener;
import playerui.ChannelLongClickListener;
import playerui.ControlClickListener;
import playerui.CustomSubFocusListener;
import playerui.Dialogs;
import playerui.DismissClickListener;
import playerui.EpgAdapter;
import playerui.EpgDbItemClickListener;
import playerui.EpgItemClickListener;
import playerui.EpgTask;
import playerui.ExtraClickListener;
import playerui.ForwardFocusListener;
import playerui.MessageDialogClickListener;
import playerui.NavigationClickListener;
import playerui.PlayFocusListener;
import playerui.PlayerButtonClickListener;
import playerui.PlayerTask;
import playerui.ResumeClickListener;
import playerui.RewindFocusListener;
import playerui.SeekBarFocusListener;
import playerui.StartOverClickListener;
import playerui.SubtitleChoiceListener;
import playerui.ZoomFocusListener;

import receivers.MessageRunnable;

import settings.SettingsProvider;

import tasks.HideAnnouncementRunnable;
import tasks.HideControlsRunnable;
import tasks.SelectedChannelEpgRunnable;

import vlc.VlcEventListener;

/**
 * Player screen for live TV with EPG side list, VOD and series playback.
 */
public class PlayStreamEPGActivity extends Activity implements OnAsyncTaskResult {
    /**
     * Assigned once in the static initializer below and always holds "yes".
     */
    public static final String THEME;
    /**
     * Filled from Methods.getLogoIcon() when the class is first loaded, before any instance
     * exists.
     */
    public static final String logoIcon;
    public TextView announceView;
    public MediaSource mediaSource;
    public TextView catNameView;
    /**
     * Snapshot of the content track selector's parameters; built in initExoPlayer and taken again
     * by updateTrackParameters just before the subtitle dialog opens.
     */
    public DefaultTrackSelector.Parameters trackParameters;
    public ImageButton backButton;
    public TextView fastForwardView;
    /**
     * View for the ad player only; it stays GONE until prepareAdPlayer or a showAd method makes it
     * visible, and stopPlayback hides it again.
     */
    public StyledPlayerView adPlayerView;
    public SurfaceView vlcSurface;
    public FrameLayout announceLayout;
    /**
     * The ad player, built fresh by each prepareAdPlayer call and released and nulled by
     * stopPlayback or releasePlayers; content playback never uses it and runs in exoPlayerMain.
     */
    public ExoPlayer exoPlayer;
    public FrameLayout seekbarHolder;
    public FrameLayout adOverlay;
    public FrameLayout videoSeekbarHolder;
    public FrameLayout chUpDownLayout;
    public ImageButton playButton;
    public FrameLayout playerHolder;
    public ImageButton forwardButton;
    public DatabaseHelper resumeDb;
    public ImageButton rewindButton;
    public SeriesDatabase seriesHistory;
    public ImageButton zoomButton;
    public RecordingDatabase recorder;
    public ImageButton subButton;
    public String epgDate;
    public Profile profileInfo;
    public ImageButton customSubButton;
    /**
     * Index into channelsJson of the playing channel; nextChannel and previousChannel move it by
     * one, and CategoryLoadTask reads it to pick the channel icon.
     */
    public int position;
    public ImageButton audioButton;
    public GestureDetector gestureDetector;
    public ImageButton videoButton;
    /**
     * Each Handler below is paired with the runnable field next to it; the runnable reference is
     * kept so the next post, or cancelCallbacks, can remove exactly that task before a new Handler
     * is created.
     */
    public Handler announceHandler;
    public ImageButton recButton;
    public Handler overlayHandler;
    public FrameLayout mediaControlLayout;
    public Button nextEpisodeButton;
    public Handler selectedChannelEpgHandler;
    public TextView startTimeView;
    public FrameLayout nextEpisodeLayout;
    /**
     * Posted by the showAnn broadcast command and removed only when a newer announcement replaces
     * it.
     */
    public HideAnnouncementRunnable announceRunnable;
    public TextView endTimeView;
    public PlayerTask overlayRunnable;
    public TextView programNameView;
    public SelectedChannelEpgRunnable selectedChannelEpgTask;
    public TextView programDescView;
    public TextView programDesc2View;
    /**
     * Registered in onCreate for the PlayStreamEPGActivity_finish_alert action and unregistered in
     * onDestroy; it carries the remote commands described on the class.
     */
    public FinishAlertReceiver finishReceiver;
    /**
     * Real display height in pixels, read once in onCreate; all layout fractions and VLC window
     * sizes are computed from it and from screenWidth.
     */
    public int screenHeight;
    public TextView whichChEpgView;
    public int screenWidth;
    public SeekBar seekbarVideo;
    public SeekBar audioVolumeBar;
    public SeekBar videoVolumeBar;
    public Handler controlHandler;
    public StyledPlayerView exoPlayerView;
    public Handler controlsHandler;
    public ImageView channelIconView;
    public Handler volumeBarsHandler;
    public String iconUrl;
    /**
     * Posted with no delay by scheduleEpgCheck for VOD and series playback; cancelCallbacks and
     * playNextEpisode remove it.
     */
    public EpgTask epgCheckTask;
    public SharedPreferences prefs;
    public Runnable controlsHideTask;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Posted 4 s after each volume step by startVolumeTimer, so the volume bars stay up while the
     * user keeps stepping.
     */
    public PlayerTask volumeBarsHideTask;
    public ArrayList<HashMap<String, String>> recentList;
    public String channelName;
    public Handler epgRefreshHandler;
    public Runnable epgRefreshTask;
    public String streamUrl;
    public String programDesc;
    /**
     * "1" while the side channel list is shown and "0" while playing full screen; channel stepping
     * only works in "0" and category stepping only in "1".
     */
    public String viewMode;
    /**
     * Last volume read or set: 0.0 to 1.0 on the ExoPlayer paths and 0 to 100 on the VLC paths.
     */
    public float volume;
    public String streamId;
    /**
     * Minutes before an announcement is hidden, kept as text from the ann_disappear preference and
     * parsed when the hide task is posted.
     */
    public String annDisappearMin;
    public String messageText;
    /**
     * Rows handed to ChannelAdapter; CategoryLoadTask rebuilds it together with channelsJson, and
     * for recent searches it is the same list object as recentList.
     */
    public ArrayList<HashMap<String, String>> displayList;
    public ArrayList<HashMap<String, String>> epgList;
    /**
     * Channels of the current category in the same order as displayList, so position indexes both.
     */
    public JSONArray channelsJson;
    public JSONArray categoriesJson;
    public ListView channelListView;
    public ListView epgListView;
    /**
     * Parallel arrays filled in onCreate from the category list; categoryIndex indexes both, so
     * they must keep the same length and order.
     */
    public String[] categoryIds;
    public String[] categoryNames;
    public FrameLayout sideListLayout;
    public FrameLayout channelInfoLayout;
    public EpgAdapter epgAdapter;
    /**
     * IMA ads loader, built in onCreate only when ads are enabled by preference; prepareAdPlayer
     * calls setPlayer on it, so it must be non-null whenever an ad is set up.
     */
    public ImaAdsLoader adManager;
    public FrameLayout epgHolder;
    public TextView epgChannelNameView;
    public FrameLayout customSubHolder;
    /**
     * Content player, built once by initExoPlayer and reused by playExoStream until releasePlayers
     * nulls it.
     */
    public ExoPlayer exoPlayerMain;
    public TextView epgTitleView;
    public FrameLayout topLayerLayout;
    public DataSource.Factory dataSourceFactory;
    public TextView epgTimeView;
    /**
     * Display density factor used to turn dp margins into pixels; at 2.0 a 2 dp margin becomes 4
     * px.
     */
    public float density;
    public DefaultTrackSelector trackSelector;
    public ProgressBar loadingBar;
    public AdaptiveTrackSelection.Factory selectionFactory;
    public ImageView recordingLogo;
    public DefaultRenderersFactory renderersFactory;
    /**
     * Alias of this, used as the Context inside inner classes and anonymous listeners.
     */
    public final PlayStreamEPGActivity activity = this;
    /**
     * Channel name sent in the server EPG request; set on the first category load and whenever
     * parseEpg finishes a channel switch.
     */
    public String lastChannelName = "";
    /**
     * True until the first CategoryLoadTask finishes, which then copies channelName into
     * lastChannelName once.
     */
    public boolean firstLoad = true;
    public boolean controlsVisible = true;
    /**
     * ExoPlayer state as text: "buffering" and "playing" come from the player listener, "paused"
     * from the pause paths; play/pause commands branch on "paused".
     */
    public String playerState = "stopped";
    public int seekPosition = 0;
    public int categoryIndex = 0;
    public ArrayList<Channel> channelList = new ArrayList<>();
    /**
     * While "yes", play, pause and stop commands only clear it and hide fastForwardView;
     * clearRemoteLock sets it back to "no".
     */
    public String remoteLock = "no";
    public int resumeCount = 0;
    /**
     * Zoom mode: for ExoPlayer an AspectRatioFrameLayout resize mode (default 3,
     * RESIZE_MODE_FILL), for VLC one of the cases in applyVlcAspect (default 4).
     */
    public int resizeMode = 0;
    /**
     * Maximum buffer in milliseconds for the content ExoPlayer; initExoPlayer fixes the minimum at
     * 5000, and DefaultLoadControl refuses a maximum below its minimum.
     */
    public int exoBufferMs = 40000;
    /**
     * Replaced by option strings such as --live-caching=N when plyer_vlc_buffer is set; the live
     * and file values go to the LibVLC instance, the network value to each Media.
     */
    public String vlcLiveCaching = "300";
    public String vlcFileCaching = "300";
    public String vlcNetworkCaching = "300";
    /**
     * When not "no", the next playExoStream skips the resume dialog and sets it back to "no", so
     * the override applies once.
     */
    public String resumeOption = "no";
    /**
     * "epg" while the player sits in the small EPG frame and "full" after enterFullscreen;
     * playVlcStream sizes the VLC window from it.
     */
    public String epgMode = "epg";
    public ArrayList<Channel> epgEntries = new ArrayList<>();
    /**
     * Either "default" or the mode taken from ChannelListActivity in onCreate; passed to every
     * favorites and channel query.
     */
    public String categoryMode = "default";
    public MediaPlayer vlcPlayer = null;
    public boolean switchingChannel = false;
    /**
     * Copied from the isTrailer extra for VOD; any value other than "no" skips the resume lookup,
     * resume saving and the pre-roll ad.
     */
    public String isTrailer = "no";
    /**
     * When true, the next playVlcStream also writes the stream to an MP4 file.
     */
    public boolean recording = false;
    /**
     * Which kind of ExoPlayer source buildMediaSource produced last: "" before the first build of
     * a stream, then "hls" or "other"; the error listener flips it to retry with the other kind.
     */
    public String playerType = "";
    /**
     * Sent by the data sources and the VLC media; onCreate may replace it from the agent
     * preference before the first player is built.
     */
    public String userAgent = Config.userAgent;
    /**
     * Count of EPG entries parseEpg has kept; only loadEpgFromServer resets it to 0, and parseEpg
     * stops once it passes 15.
     */
    public int epgIndex = 0;
    public String epgTimeText = "";
    public String epgTimeText2 = "";
    public String epgNextTitle = "";
    public String epgProgramTitle = "";
    /**
     * While this or mediaControlShown is true, the four volume step methods do nothing.
     */
    public boolean nextEpisodePromptShown = false;
    public boolean mediaControlShown = false;
    /**
     * Stream id whose texts were last shown; the description views are rewritten only when
     * streamId differs from it.
     */
    public String lastStreamId = "";
    public String categoryName = "";
    public boolean extraFlag = false;
    public int extraCount = 0;
    public String extraText = "";
    /**
     * When false, buffering no longer shows loadingBar, though it is still hidden when buffering
     * ends.
     */
    public boolean autoResume = true;
    public int lastPosition = -1;
    /**
     * Ad tag URL chosen by prepareAdPlayer from the six URLs below plus resumeSuffix.
     */
    public String contentUrl = "";
    /**
     * Ad tag URLs read from preferences in onCreate: pre-roll, movie and resume variants for VOD,
     * then the same three for series.
     */
    public String vodPlayUrl = "";
    public String vodMovieUrl = "";
    public String vodResumeUrl = "";
    public String seriesUrl = "";
    public String seriesMovieUrl = "";
    public String seriesResumeUrl = "";
    /**
     * Query string appended to every ad tag URL; built once in onCreate when ads are enabled and
     * empty otherwise.
     */
    public String resumeSuffix = "";
    public int adCount = 0;
    public int vodMaxRetries = 7;
    public int seriesMaxRetries = 7;
    public int adSkipSeconds = 20;
    /**
     * True once a pre-roll ad has been set up or deliberately skipped; resumeOrStart then plays
     * content instead of starting another pre-roll.
     */
    public boolean resumeReady = false;
    public boolean seriesReady = false;
    /**
     * True from the moment an ad player is set up until stopPlayback; the remote commands, the
     * back button and the subtitle button ignore input meanwhile.
     */
    public boolean adStarted = false;
    /**
     * Set when initExoPlayer has built exoPlayerMain; while true, initExoPlayer only loads a new
     * source into the existing player.
     */
    public boolean exoInitialized = false;
    /**
     * Forwards touches on topLayerLayout to gestureDetector, whose PlayerGestureListener decides
     * what a tap does.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };
    /**
     * Guards the local broadcast registration so onResume registers messageReceiver once and
     * onDestroy unregisters it only if it was registered.
     */
    public boolean messageReceiverRegistered = false;
    /**
     * Receives the program and message local broadcast and hands the intent to MessageRunnable on
     * the UI thread.
     */
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Activity host = PlayStreamEPGActivity.this;
            if (host == null) {
                return;
            }
            host.runOnUiThread(new MessageRunnable(PlayStreamEPGActivity.this, intent, 2));
        }
    };

    static {
        THEME = "yes";
        // Installs a process-wide default CookieManager that accepts every cookie, so java.net
        // HTTP connections made anywhere in the process keep cookies between requests.
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
        logoIcon = Methods.getLogoIcon();
    }

    /**
     * Ends ad playback and returns to the main player.
     */
    public static void stopPlayback(PlayStreamEPGActivity activity) {
        // Cleared first so the key handlers and buttons that check adStarted accept input again.
        activity.adStarted = false;
        if (activity.exoPlayer != null) {
            // The player is stopped only if playing but released either way, and the field is
            // nulled so the next prepareAdPlayer builds a new player.
            if (activity.exoPlayer.isPlaying()) {
                activity.exoPlayer.stop();
            }
            activity.exoPlayer.release();
            activity.exoPlayer = null;
        }
        if (activity.adManager != null) {
            activity.adManager.release();
        }
        activity.adPlayerView.setVisibility(View.GONE);
        activity.adOverlay.setVisibility(View.GONE);
        activity.playerHolder.setVisibility(View.VISIBLE);
        // Content resumes on whichever player the setting names; for VLC the window goes back to
        // full screen size, undoing the 1x1 window prepareAdPlayer set, and the aspect mode is
        // reapplied silently.
        if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
            activity.exoPlayerMain.setPlayWhenReady(true);
        } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "VLC").equals("VLC")) {
            activity.vlcPlayer.getVLCVout().setWindowSize(activity.screenWidth, activity.screenHeight);
            activity.applyVlcAspect(true);
            activity.vlcPlayer.setScale(0.0F);
            activity.vlcPlayer.play();
        }
    }

    /**
     * Cancels any pending EPG refresh and selected-channel EPG task, then schedules a single new
     * one 1.5 s later.
     */
    public static void scheduleSelectedChannelEpg(PlayStreamEPGActivity activity) {
        // Both pending tasks are dropped before the new one is posted, so rapid list moves leave
        // only the last selection's task; three moves 0.5 s apart fire one task 1.5 s after the
        // third.
        Runnable refreshTask = activity.epgRefreshTask;
        if (refreshTask != null) {
            activity.epgRefreshHandler.removeCallbacks(refreshTask);
            activity.epgRefreshHandler.removeCallbacksAndMessages(null);
        }
        SelectedChannelEpgRunnable task = activity.selectedChannelEpgTask;
        if (task != null) {
            activity.selectedChannelEpgHandler.removeCallbacks(task);
            activity.selectedChannelEpgHandler.removeCallbacksAndMessages(null);
        }
        activity.selectedChannelEpgHandler = new Handler(Looper.getMainLooper());
        activity.selectedChannelEpgTask = new SelectedChannelEpgRunnable(activity);
        activity.selectedChannelEpgHandler.postDelayed(activity.selectedChannelEpgTask, 1500L);
    }

    /**
     * Shows messageText, not the str argument, under a "Message!" title; str is passed to
     * MessageDialogClickListener for the OK button.
     */
    public static void showMessageDialog(PlayStreamEPGActivity activity, String str) {
        View inflate = LayoutInflater.from(activity.activity).inflate(R.layout.xcip_dialog_single_btn, null);
        AlertDialog create = new AlertDialog.Builder(activity.activity).create();
        ((TextView) Dialogs.setUp(create.getWindow(), new ColorDrawable(Color.parseColor("#4f000000")), create, inflate,
                R.id.txt_title_xd)).setText("Message!\n" + activity.messageText);
        Button button = (Button) inflate.findViewById(R.id.button_yes);
        button.setText("OK");
        button.setOnClickListener(new MessageDialogClickListener(activity, create, str));
        create.show();
    }

    /**
     * Restarts the 5 s HideControlsRunnable timer and, through startChannelButtonsTimer, the 10 s
     * PlayerTask timer; each call pushes both deadlines back, so every key press or seek that
     * calls it keeps the controls on screen.
     */
    public final void resetHideTimer() {
        controlsVisible = false;
        startChannelButtonsTimer();
        if (controlsHideTask != null) {
            controlsHandler.removeCallbacks(controlsHideTask);
            controlsHandler.removeCallbacksAndMessages(null);
        }
        controlsHandler = new Handler(Looper.getMainLooper());
        controlsHideTask = new HideControlsRunnable(this, 4);
        controlsHandler.postDelayed(controlsHideTask, 5000L);
    }

    /**
     * Only the previous runnable is removed before the new Handler posts PlayerTask with argument
     * 1 after 10 s.
     */
    public final void startChannelButtonsTimer() {
        if (overlayRunnable != null) {
            overlayHandler.removeCallbacks(overlayRunnable);
        }
        overlayHandler = new Handler(Looper.getMainLooper());
        overlayRunnable = new PlayerTask(this, 1);
        overlayHandler.postDelayed(overlayRunnable, 10000L);
    }

    /**
     * Clearing focus before requesting it makes the list take focus again and scroll to position;
     * the EPG adapter, if one exists, redraws from its current rows.
     */
    public final void refreshChannelList() {
        channelListView.clearFocus();
        channelListView.requestFocus();
        channelListView.setSelection(position);
        if (epgAdapter != null) {
            epgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Steps to the next category, only for live TV or favorites while the side list is shown, and
     * stops at the last one; with 5 categories index 4 stays. switchingChannel is set even when
     * the index cannot move, which makes the next EPG load post its refresh timer instead of
     * refocusing the list.
     */
    public final void nextCategory() {
        if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("TV")
                || SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("FAV")) {
            switchingChannel = true;
            if (viewMode.equals("1") && categoryIndex < categoriesJson.length() - 1) {
                categoryIndex++;
                new CategoryLoadTask().execute();
            }
        }
    }

    public final void pausePlayback() {
        if (exoPlayerMain != null) {
            exoPlayerMain.setPlayWhenReady(false);
        }
    }

    /**
     * Switches to the split layout: side list on the left 30 % of the width, player 45 % wide
     * beside it, channel info in the remaining 25 %, EPG list below. On a 1920 px wide screen the
     * player becomes 864 x 483 px at x = 576 + 2 dp, and the info block 480 px wide at x = 576 +
     * 864 + 6 dp. Without EPG mode nothing is resized, but the control bar still closes and the
     * list is refocused.
     */
    public final void showEpgLayout() {
        Log.d("XCIPTV_TAG", "PlayStreamEPGActivity - Calling playerEPGView");
        epgMode = "epg";
        channelListView.setVisibility(View.VISIBLE);
        mediaControlLayout.setVisibility(View.GONE);
        chUpDownLayout.setVisibility(View.GONE);
        mediaControlShown = false;
        if (SettingsProvider.get().getString("ORT_LIVE_TV_EPG_MODE", "yes").equals("yes")) {
            channelListView.setVisibility(View.VISIBLE);
            sideListLayout.setVisibility(View.VISIBLE);
            epgHolder.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams playerParams = (FrameLayout.LayoutParams) playerHolder.getLayoutParams();
            playerParams.width = (int) (screenWidth * 0.45);
            // Height is 0.56 of the width, close to 16:9 (9/16 = 0.5625), so 864 px wide gives 483
            // px after truncation.
            playerParams.height = (int) (screenWidth * 0.45 * 0.56);
            playerParams.gravity = Gravity.LEFT;
            playerParams.setMargins((int) (screenWidth * 0.3) + (int) (density * 2.0F), (int) (density * 2.0F), 0, 0);
            playerHolder.setLayoutParams(playerParams);

            LinearLayout.LayoutParams channelInfoParams = (LinearLayout.LayoutParams) channelInfoLayout.getLayoutParams();
            channelInfoParams.width = (int) (screenWidth * 0.25);
            channelInfoParams.height = (int) (screenWidth * 0.45 * 0.56);
            channelInfoParams.setMargins((int) (screenWidth * 0.3) + (int) (screenWidth * 0.45) + (int) (6.0F * density),
                    (int) (density * 2.0F), (int) (density * 2.0F), 0);
            channelInfoLayout.setLayoutParams(channelInfoParams);

            LinearLayout.LayoutParams epgListParams = (LinearLayout.LayoutParams) epgListView.getLayoutParams();
            epgListParams.setMargins((int) (screenWidth * 0.3) + (int) (density * 2.0F), (int) (density * 2.0F),
                    (int) (density * 2.0F), 0);
            epgListView.setLayoutParams(epgListParams);

            LinearLayout.LayoutParams chParams = (LinearLayout.LayoutParams) whichChEpgView.getLayoutParams();
            chParams.setMargins((int) (screenWidth * 0.3), 0, 0, 0);
            whichChEpgView.setLayoutParams(chParams);
            // VLC renders into an explicitly sized window, so it must be shrunk to the same frame
            // here; ExoPlayer follows the view size by itself.
            if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC")) {
                resizeVlcEpgView();
            }
        }
        refreshChannelList();
    }

    /**
     * Mirror of nextCategory: same category and view-mode checks, stopping at index 0.
     */
    public final void previousCategory() {
        if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("TV")
                || SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("FAV")) {
            switchingChannel = true;
            if (viewMode.equals("1") && categoryIndex > 0) {
                categoryIndex = categoryIndex - 1;
                new CategoryLoadTask().execute();
            }
        }
    }

    /**
     * Parses the server EPG reply, a text where each programme is four lines starting starttime=,
     * stoptime=, title= and description=. A marker is put before every starttime= and the text
     * split on it, so entry 0 is whatever precedes the first programme and is skipped. Only
     * programmes whose stop time compares "larger" than epgDate are kept; the first becomes the
     * current programme, the second the next one, and every kept one becomes a list row.
     */
    public final void parseEpg(String str) {
        try {
            // For "x starttime=A\nstoptime=B\ntitle=T\ndescription=D" the split gives ["x ",
            // "starttime=A\nstoptime=B\ntitle=T\ndescription=D"].
            String[] entries = str.replaceAll("starttime=", "epg--starttime=").split("epg--");
            for (int i = 1; i < entries.length; i++) {
                String[] lines = entries[i].split("\\n");
                String start = Methods.parseEpgTime(lines[0].replaceAll("starttime=", ""));
                String stop = Methods.parseEpgTime(lines[1].replaceAll("stoptime=", ""));
                if (Methods.compareTime(stop, epgDate).equals("larger")) {
                    // Stops once 16 entries are kept (epgIndex 0 to 15); because epgIndex only
                    // resets in loadEpgFromServer, the cap counts across repeated calls.
                    if (epgIndex > 15) {
                        break;
                    }
                    // The first programme still running fills the current title, its description
                    // and the current time text.
                    if (epgIndex == 0) {
                        epgProgramTitle = lines[2].replaceAll("title=", "");
                        programDesc2View.setText(lines[3].replaceAll("description=", ""));
                        if (SettingsProvider.get().getString("ORT_TIME_FORMAT", "12").equals("24")) {
                            epgTimeText = Methods.formatTime24(activity, start, "yyyyMMddHHmmss") + " - "
                                    + Methods.formatTime24(activity, stop, "yyyyMMddHHmmss");
                        } else {
                            epgTimeText = Methods.formatTime12(start) + " - " + Methods.formatTime12(stop);
                        }
                    }
                    // The second one fills the "next" time text and title.
                    if (epgIndex == 1) {
                        if (SettingsProvider.get().getString("ORT_TIME_FORMAT", "12").equals("24")) {
                            epgTimeText2 = Methods.formatTime24(activity, lines[0].replaceAll("starttime=", ""),
                                    "yyyy/MM/dd HH:mm:ss") + " - "
                                    + Methods.formatTime24(activity, lines[1].replaceAll("stoptime=", ""),
                                    "yyyy/MM/dd HH:mm:ss");
                        } else {
                            epgTimeText2 = Methods.formatTime12(Methods.parseEpgTime(lines[0].replaceAll("starttime=", "")))
                                    + " - "
                                    + Methods.formatTime12(Methods.parseEpgTime(lines[1].replaceAll("stoptime=", "")));
                        }
                        epgNextTitle = lines[2].replaceAll("title=", "");
                    }
                    // Every kept entry, current and next included, also becomes a row for
                    // EpgAdapter with 12-hour times.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("title", lines[2].replaceAll("title=", ""));
                    map.put("description", lines[3].replaceAll("description=", ""));
                    map.put("start", Methods.formatTime12(Methods.parseEpgTime(lines[0].replaceAll("starttime=", ""))));
                    map.put("end", Methods.formatTime12(Methods.parseEpgTime(lines[1].replaceAll("stoptime=", ""))));
                    epgList.add(map);
                    epgIndex++;
                }
            }
        } catch (Exception e) {
            Log.d("XCIPTV_TAG", String.valueOf(e));
        }
        // With nothing kept, a single placeholder row keeps the list from being empty.
        if (epgIndex == 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("title", activity.getString(R.string.xc_epg_not_available_for_this_channel));
            map.put("description", activity.getString(R.string.xc_epg_not_available_for_this_channel));
            map.put("start", activity.getString(R.string.xc_unavailable));
            map.put("end", "");
            epgList.add(map);
        }
        // Built as HTML so Html.fromHtml applies the colours: current programme in green, next in
        // orange.
        programDescView.setText(Html.fromHtml(epgTimeText + "<font color=\"#08BF61\"> " + epgProgramTitle + "</font><br>"
                + epgTimeText2 + "<font color=\"#F6A607\"> " + epgNextTitle + "</font><br>"));
        epgChannelNameView.setText(channelName);
        epgTitleView.setText(epgProgramTitle);
        epgTimeView.setText(epgTimeText);
        Glide.with(activity).load(iconUrl).centerCrop()
                .placeholder(R.drawable.xciptv_tv).into(channelIconView);
        // Overrides the header just set when nothing was kept and hides the second description
        // line.
        if (epgIndex == 0) {
            epgChannelNameView.setText(channelName);
            epgTitleView.setText(activity.getString(R.string.xc_epg_not_available_for_this_channel));
            epgTimeView.setText("");
            programDescView.setText(activity.getString(R.string.xc_epg_not_available_for_this_channel));
            programDesc2View.setVisibility(View.GONE);
        }
        // A new adapter is made on each call, with EpgItemClickListener for these server-based
        // rows.
        epgAdapter = new EpgAdapter(this, epgList);
        epgListView.setAdapter(epgAdapter);
        epgListView.setFocusable(false);
        epgListView.setOnItemClickListener(new EpgItemClickListener(this));
        // Any pending refresh is dropped first; after a channel switch lastChannelName takes the
        // new name and a refresh is posted 10 s out, otherwise only the channel list regains
        // focus.
        if (epgRefreshTask != null) {
            epgRefreshHandler.removeCallbacks(epgRefreshTask);
            epgRefreshHandler.removeCallbacksAndMessages(null);
        }
        if (switchingChannel) {
            switchingChannel = false;
            lastChannelName = channelName;
            if (epgRefreshTask != null) {
                epgRefreshHandler.removeCallbacks(epgRefreshTask);
                epgRefreshHandler.removeCallbacksAndMessages(null);
            }
            epgRefreshHandler = new Handler(Looper.getMainLooper());
            epgRefreshTask = new EpgTask(this, 1);
            epgRefreshHandler.postDelayed(epgRefreshTask, 10000L);
        } else {
            refreshChannelList();
        }
    }

    /**
     * Releases the content player named by ORT_WHICH_PLAYER, then the ad player and the IMA
     * loader. On the ExoPlayer path the player and its factories are nulled so initExoPlayer
     * rebuilds them; on the VLC path the field keeps the released object until playVlcStream
     * assigns a new MediaPlayer. exoInitialized is left as it is.
     */
    public final void releasePlayers() {
        if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
            if (exoPlayerMain != null) {
                Log.d("XCIPTV_TAG", "ExoPlayer not null");
                exoPlayerMain.release();
                exoPlayerMain = null;
                trackSelector = null;
                dataSourceFactory = null;
                selectionFactory = null;
                renderersFactory = null;
            }
        } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC")) {
            if (vlcPlayer != null) {
                vlcPlayer.release();
            }
        }
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        if (adManager != null) {
            adManager.release();
        }
    }

    /**
     * Removes the pending task of each timer whose runnable exists; fields still null are skipped.
     * The announcement hide task is left to run.
     */
    public final void cancelCallbacks() {
        if (epgCheckTask != null) {
            controlHandler.removeCallbacks(epgCheckTask);
        }
        if (volumeBarsHideTask != null) {
            volumeBarsHandler.removeCallbacks(volumeBarsHideTask);
        }
        if (controlsHideTask != null) {
            controlsHandler.removeCallbacks(controlsHideTask);
        }
        if (overlayRunnable != null) {
            overlayHandler.removeCallbacks(overlayRunnable);
        }
        if (epgRefreshTask != null) {
            epgRefreshHandler.removeCallbacks(epgRefreshTask);
        }
        if (selectedChannelEpgTask != null) {
            selectedChannelEpgHandler.removeCallbacks(selectedChannelEpgTask);
        }
    }

    /**
     * Also hides fastForwardView, which the remote-lock paths show.
     */
    public final void clearRemoteLock() {
        remoteLock = "no";
        fastForwardView.setVisibility(View.GONE);
    }

    /**
     * Asks whether to resume; ResumeClickListener and StartOverClickListener receive the dialog
     * and do the work. The callers pause the player and delete the stored position before calling
     * this, so the position read earlier survives only in resumeCount.
     */
    public final void showResumeDialog() {
        View inflate = LayoutInflater.from(activity).inflate(R.layout.xciptv_dialog, null);
        AlertDialog create = new AlertDialog.Builder(activity).create();
        ((TextView) Dialogs.setUp(create.getWindow(), new ColorDrawable(Color.parseColor("#4f000000")), create, inflate,
                R.id.txt_title_xd)).setText("Do you want to Resume Playback?");
        Button button = (Button) inflate.findViewById(R.id.button_yes);
        button.setText("Resume");
        button.setOnClickListener(new ResumeClickListener(this, create, 1));
        Button button2 = (Button) inflate.findViewById(R.id.button_no);
        button2.setText("From Start");
        button2.setOnClickListener(new StartOverClickListener(this, create, 1));
        create.show();
    }

    /**
     * Toggles the side list rather than always going full screen: the player frame is first set to
     * the full screen size, then if the list is on screen (its visible rect starts at x 0) it
     * slides out over 600 ms and viewMode becomes "0"; otherwise it slides back over 100 ms,
     * viewMode becomes "1" and showEpgLayout shrinks the player again and sets epgMode back to
     * "epg".
     */
    public final void enterFullscreen() {
        epgMode = "full";
        // New LayoutParams drop the margins and gravity showEpgLayout set, so the player covers
        // the whole screen.
        FrameLayout.LayoutParams fullParams = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        playerHolder.setLayoutParams(fullParams);
        if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC")) {
            if (vlcPlayer != null) {
                vlcPlayer.getVLCVout().setWindowSize(screenWidth, screenHeight);
                applyVlcAspect(true);
            }
        }
        // showMediaControlBar also restarts the hide timers, so the bar appears briefly after each
        // toggle.
        showMediaControlBar();
        Rect scrollBounds = new Rect();
        refreshChannelList();
        sideListLayout.getLocalVisibleRect(scrollBounds);
        Log.d("XCIPTV_TAG", "PlayStreamEPGActivity - " + scrollBounds.left);
        if (scrollBounds.left == 0) {
            viewMode = "0";
            // The list views are set GONE only when the slide ends, so they stay visible while
            // fading; the EPG holder disappears at once.
            sideListLayout.animate().translationX(-(int) (screenWidth * 0.4)).alpha(0.0F).setDuration(600L)
                    .setListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    channelListView.setVisibility(View.GONE);
                    sideListLayout.setVisibility(View.GONE);
                }
            });
            epgHolder.setVisibility(View.GONE);
        } else {
            viewMode = "1";
            sideListLayout.animate().translationX(0.0F).alpha(1.0F).setDuration(100L)
                    .setListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    channelListView.setVisibility(View.VISIBLE);
                    sideListLayout.setVisibility(View.VISIBLE);
                }
            });
            showEpgLayout();
        }
    }

    /**
     * Pauses content without releasing it, so stopPlayback can continue from the same place, then
     * sets up a mid-play ad from the movie or episode ad URL.
     */
    public final void showAdExoPlayer() {
        adStarted = true;
        exoPlayerMain.setPlayWhenReady(false);
        adPlayerView.setVisibility(View.VISIBLE);
        adOverlay.setVisibility(View.VISIBLE);
        prepareAdPlayer(false, false);
    }

    /**
     * continuePlayback picks the resume ad URL instead of the movie one when prepareAdPlayer
     * chooses the tag.
     */
    public final void showAdVlc(boolean continuePlayback) {
        adStarted = true;
        vlcPlayer.pause();
        adPlayerView.setVisibility(View.VISIBLE);
        adOverlay.setVisibility(View.VISIBLE);
        prepareAdPlayer(false, continuePlayback);
    }

    public final void resumePlayback() {
        exoPlayerMain.setPlayWhenReady(true);
    }

    /**
     * Zaps to the next channel of the current list; works only full screen (viewMode "0") and
     * stops at the last channel, so with 10 channels position 9 stays. The stream URL is
     * server/live/user/password/streamId.format from the profile settings and the streamFormat
     * preference, unless the channel has a non-empty direct_source, which is used as is.
     * Credentials are URL-encoded first, so "a b@c" becomes "a+b%40c" and can't break the path.
     */
    public final void nextChannel() {
        String userName = Encrypt.decrypt(SettingsProvider.get().getString("ORT_PROFILE_USERNAME", ""));
        String password = Encrypt.decrypt(SettingsProvider.get().getString("ORT_PROFILE_PASSWORD", ""));
        try {
            userName = URLEncoder.encode(userName, "UTF-8");
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        if (position < channelsJson.length() - 1 && viewMode.equals("0")) {
            position++;
            try {
                channelName = channelsJson.getJSONObject(position).getString("name");
                iconUrl = channelsJson.getJSONObject(position).getString("stream_icon");
                streamId = channelsJson.getJSONObject(position).getString("stream_id");
                channelsJson.getJSONObject(position).getString("epg_channel_id");
                if (channelsJson.getJSONObject(position).getString("direct_source").equals("")) {
                    streamUrl = Encrypt.decrypt(SettingsProvider.get().getString("ORT_PROFILE_SERVER", "")) + "/live/"
                            + userName + "/" + password + "/" + streamId + "." + prefs.getString("streamFormat", null);
                } else {
                    streamUrl = channelsJson.getJSONObject(position).getString("direct_source");
                }
                if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
                    initExoPlayer(streamUrl);
                } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC")) {
                    playVlcStream(streamUrl);
                }
                showMediaControlBar();
                epgChannelNameView.setText(channelName);
                programNameView.setText(channelName);
                categoryName = categoryNames[categoryIndex];
            } catch (JSONException ignored) {
                Log.d("XCIPTV_TAG", "JSON Error ----");
            }
            // EPG follows the panel setting: for the first two panel values the local EPG database
            // is read once ORT_PROCESS_STATUS is 0, for "ezserver" the server is asked, and any
            // other panel gets no EPG update.
            if (!SettingsProvider.get().getString("ORT_WHICH_PANEL", "xtreamcodes").equals("xtreamcodes")
                    && !SettingsProvider.get().getString("ORT_WHICH_PANEL", "xtreamcodes").equals("otr")) {
                if (SettingsProvider.get().getString("ORT_WHICH_PANEL", "xtreamcodes").equals("ezserver")) {
                    loadEpgFromServer();
                }
            } else if (SettingsProvider.get().getInt("ORT_PROCESS_STATUS") == 0) {
                showEpgFromDb(resumeDb.getEpgChannelId(streamId), "no");
            }
        }
    }

    /**
     * Same as nextChannel but one index back, stopping at 0, with the same URL building and EPG
     * choice.
     */
    public final void previousChannel() {
        String userName = Encrypt.decrypt(SettingsProvider.get().getString("ORT_PROFILE_USERNAME", ""));
        String password = Encrypt.decrypt(SettingsProvider.get().getString("ORT_PROFILE_PASSWORD", ""));
        try {
            userName = URLEncoder.encode(userName, "UTF-8");
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        if (position > 0 && viewMode.equals("0")) {
            position--;
            try {
                channelName = channelsJson.getJSONObject(position).getString("name");
                iconUrl = channelsJson.getJSONObject(position).getString("stream_icon");
                streamId = channelsJson.getJSONObject(position).getString("stream_id");
                channelsJson.getJSONObject(position).getString("epg_channel_id");
                if (channelsJson.getJSONObject(position).getString("direct_source").equals("")) {
                    streamUrl = Encrypt.decrypt(SettingsProvider.get().getString("ORT_PROFILE_SERVER", "")) + "/live/"
                            + userName + "/" + password + "/" + streamId + "." + prefs.getString("streamFormat", null);
                } else {
                    streamUrl = channelsJson.getJSONObject(position).getString("direct_source");
                }
                if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
                    initExoPlayer(streamUrl);
                } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC")) {
                    playVlcStream(streamUrl);
                }
                showMediaControlBar();
                epgChannelNameView.setText(channelName);
                programNameView.setText(channelName);
                categoryName = categoryNames[categoryIndex];
            } catch (JSONException ignored) {
                Log.d("XCIPTV_TAG", "JSON Error ----");
            }
            if (!SettingsProvider.get().getString("ORT_WHICH_PANEL", "xtreamcodes").equals("xtreamcodes")
                    && !SettingsProvider.get().getString("ORT_WHICH_PANEL", "xtreamcodes").equals("otr")) {
                if (SettingsProvider.get().getString("ORT_WHICH_PANEL", "xtreamcodes").equals("ezserver")) {
                    loadEpgFromServer();
                }
            } else if (SettingsProvider.get().getInt("ORT_PROCESS_STATUS") == 0) {
                showEpgFromDb(resumeDb.getEpgChannelId(streamId), "no");
            }
        }
    }

    /**
     * Stores renderer indexes as view tags so the track dialogs know which renderer to open:
     * audio, video and text renderers that have at least one track group. The subtitle button's
     * tag is reset to 0 when a video renderer is seen, and the subtitle click treats 0 as "no
     * subtitles", so subtitles count only when a text renderer with tracks is tagged.
     */
    public final void tagRendererIndexes() {
        if (exoPlayerMain == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (mappedTrackInfo.getTrackGroups(i).length != 0) {
                Log.d("XCIPTV_TAG", "-----renderindex -----" + String.valueOf(i));
                // Renderers of other types, such as metadata, match no case and leave the tags
                // unchanged.
                switch (exoPlayerMain.getRendererType(i)) {
                    case C.TRACK_TYPE_AUDIO:
                        audioButton.setTag(Integer.valueOf(i));
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        videoButton.setTag(Integer.valueOf(i));
                        subButton.setTag(Integer.valueOf(0));
                        break;
                    case C.TRACK_TYPE_TEXT:
                        subButton.setTag(Integer.valueOf(i));
                        break;
                }
            }
        }
    }

    /**
     * Keeps trackParameters in step with whatever the track dialogs last applied to the selector.
     */
    public final void updateTrackParameters() {
        if (trackSelector != null) {
            trackParameters = trackSelector.getParameters();
        }
    }

    /**
     * Steps the volume down one notch and shows the video volume bar; key and command paths use it
     * for VOD and series. ExoPlayer runs 0.0 to 1.0 in steps of 0.1 and saves the percent to
     * last_volume; VLC runs 0 to 100 in steps of 10 and saves last_volume_vlc, so 60 becomes 50
     * and "50" is stored. At 0 the bar shows but no step or timer happens.
     */
    public final void lowerVolume() {
        if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
            if (!mediaControlShown && !nextEpisodePromptShown) {
                volume = exoPlayerMain.getVolume();
                videoVolumeBar.setProgress((int) (volume * 100.0F));
                videoSeekbarHolder.setVisibility(View.VISIBLE);
                if (volume > 0.0F) {
                    startVolumeTimer();
                    volume -= 0.1F;
                    exoPlayerMain.setVolume(volume);
                    videoVolumeBar.setProgress((int) (volume * 100.0F));
                    prefsEditor.putString("last_volume", String.valueOf((int) (volume * 100.0F)));
                    prefsEditor.commit();
                }
            }
        } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC") && !Methods.isTvDevice()
                && !mediaControlShown && !nextEpisodePromptShown) {
            volume = vlcPlayer.getVolume();
            videoVolumeBar.setProgress((int) volume);
            videoSeekbarHolder.setVisibility(View.VISIBLE);
            if (volume > 0.0F) {
                startVolumeTimer();
                volume -= 10.0F;
                vlcPlayer.setVolume((int) volume);
                videoVolumeBar.setProgress((int) volume);
                prefsEditor.putString("last_volume_vlc", String.valueOf((int) volume));
                prefsEditor.commit();
            }
        }
    }

    /**
     * Same stepping as lowerVolume, but on the audio volume bar and only for live TV and
     * favorites.
     */
    public final void lowerVolumeBar() {
        if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
            if (!mediaControlShown && !nextEpisodePromptShown
                    && (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("TV")
                    || SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("FAV"))) {
                volume = exoPlayerMain.getVolume();
                audioVolumeBar.setProgress((int) (volume * 100.0F));
                seekbarHolder.setVisibility(View.VISIBLE);
                if (volume > 0.0F) {
                    startVolumeTimer();
                    volume -= 0.1F;
                    exoPlayerMain.setVolume(volume);
                    audioVolumeBar.setProgress((int) (volume * 100.0F));
                    prefsEditor.putString("last_volume", String.valueOf((int) (volume * 100.0F)));
                    prefsEditor.commit();
                }
            }
        } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC") && !Methods.isTvDevice()
                && !mediaControlShown && !nextEpisodePromptShown
                && (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("TV")
                || SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("FAV"))) {
            volume = vlcPlayer.getVolume();
            audioVolumeBar.setProgress((int) volume);
            seekbarHolder.setVisibility(View.VISIBLE);
            if (volume > 0.0F) {
                startVolumeTimer();
                volume -= 10.0F;
                vlcPlayer.setVolume((int) volume);
                audioVolumeBar.setProgress((int) volume);
                prefsEditor.putString("last_volume_vlc", String.valueOf((int) volume));
                prefsEditor.commit();
            }
        }
    }

    /**
     * Upward counterpart of lowerVolumeBar; steps only while the volume is below 1.0 (ExoPlayer)
     * or 100 (VLC), so a full volume only shows the bar.
     */
    public final void raiseVolumeBar() {
        if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
            if (!mediaControlShown && !nextEpisodePromptShown
                    && (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("TV")
                    || SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("FAV"))) {
                volume = exoPlayerMain.getVolume();
                audioVolumeBar.setProgress((int) (volume * 100.0F));
                seekbarHolder.setVisibility(View.VISIBLE);
                if (volume < 1.0F) {
                    startVolumeTimer();
                    volume += 0.1F;
                    exoPlayerMain.setVolume(volume);
                    audioVolumeBar.setProgress((int) (volume * 100.0F));
                    prefsEditor.putString("last_volume", String.valueOf((int) (volume * 100.0F)));
                    prefsEditor.commit();
                }
                Log.d("XCIPTV_TAG", "PlayStreamEPGActivity - " + volume);
            }
        } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC") && !Methods.isTvDevice()
                && !mediaControlShown && !nextEpisodePromptShown
                && (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("TV")
                || SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("FAV"))) {
            volume = vlcPlayer.getVolume();
            Log.d("XCIPTV_TAG", "VLC current volume ----------------------------" + String.valueOf(volume));
            audioVolumeBar.setProgress((int) volume);
            seekbarHolder.setVisibility(View.VISIBLE);
            if (volume < 100.0F) {
                startVolumeTimer();
                volume += 10.0F;
                vlcPlayer.setVolume((int) volume);
                audioVolumeBar.setProgress((int) volume);
                prefsEditor.putString("last_volume_vlc", String.valueOf((int) volume));
                prefsEditor.commit();
            }
        }
    }

    /**
     * Upward counterpart of lowerVolume on the video volume bar, with the same limits as
     * raiseVolumeBar.
     */
    public final void raiseVolume() {
        if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
            if (!mediaControlShown && !nextEpisodePromptShown) {
                volume = exoPlayerMain.getVolume();
                videoVolumeBar.setProgress((int) (volume * 100.0F));
                videoSeekbarHolder.setVisibility(View.VISIBLE);
                if (volume < 1.0F) {
                    startVolumeTimer();
                    volume += 0.1F;
                    exoPlayerMain.setVolume(volume);
                    videoVolumeBar.setProgress((int) (volume * 100.0F));
                    prefsEditor.putString("last_volume", String.valueOf((int) (volume * 100.0F)));
                    prefsEditor.commit();
                }
            }
        } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC") && !Methods.isTvDevice()
                && !mediaControlShown && !nextEpisodePromptShown) {
            volume = vlcPlayer.getVolume();
            videoVolumeBar.setProgress((int) volume);
            videoSeekbarHolder.setVisibility(View.VISIBLE);
            if (volume < 100.0F) {
                startVolumeTimer();
                volume += 10.0F;
                vlcPlayer.setVolume((int) volume);
                videoVolumeBar.setProgress((int) volume);
                prefsEditor.putString("last_volume_vlc", String.valueOf((int) volume));
                prefsEditor.commit();
            }
        }
    }

    /**
     * Saves or clears the resume position of the current VOD or episode.
     */
    public final void saveResumePosition() {
        // Rows are keyed by profile id and stream id joined with "-", so profile 3 and stream 1234
        // give "3-1234".
        String id = SettingsProvider.get().getString("ORT_PROFILE_ID", "") + "-" + streamId;
        if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
            if (exoPlayerMain != null) {
                String positionText = String.valueOf(exoPlayerMain.getCurrentPosition());
                // Saves only between 15 s in and 119 s before the end; within the last 120 s the
                // row is deleted as finished and a series episode leaves the history too;
                // otherwise the row is deleted. For a 3 600 000 ms film, 600 000 is saved and 3
                // 500 000 (past 3 480 000) is deleted.
                if (Integer.parseInt(positionText) > 15000
                        && exoPlayerMain.getCurrentPosition() < exoPlayerMain.getDuration() - 119000L) {
                    // Series rows are grouped under the profile id and SeriesActivity.seriesId,
                    // films under the channel name.
                    if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("SERIES")) {
                        resumeDb.saveResume(SettingsProvider.get().getString("ORT_PROFILE_ID", "") + "-"
                                + SeriesActivity.seriesId, id, positionText);
                    } else {
                        resumeDb.saveResume(channelName, id, positionText);
                    }
                } else if (exoPlayerMain.getCurrentPosition() > exoPlayerMain.getDuration() - 120000L) {
                    resumeDb.deleteResume(id);
                    if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("SERIES")) {
                        seriesHistory.deleteHistory(id);
                    }
                } else {
                    resumeDb.deleteResume(id);
                }
            }
        } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC")) {
            if (vlcPlayer != null) {
                try {
                    // VLC reports times in milliseconds like ExoPlayer, so the same thresholds
                    // apply; any exception here is only logged.
                    String positionText = String.valueOf(vlcPlayer.getTime());
                    if (vlcPlayer.getTime() > 15000L && vlcPlayer.getTime() < vlcPlayer.getLength() - 119000L) {
                        if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("SERIES")) {
                            resumeDb.saveResume(SettingsProvider.get().getString("ORT_PROFILE_ID", "") + "-"
                                    + SeriesActivity.seriesId, id, positionText);
                        } else {
                            resumeDb.saveResume(channelName, id, positionText);
                        }
                    } else if (vlcPlayer.getTime() > vlcPlayer.getLength() - 120000L) {
                        resumeDb.deleteResume(id);
                        if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("SERIES")) {
                            seriesHistory.deleteHistory(id);
                        }
                    } else {
                        resumeDb.deleteResume(id);
                    }
                } catch (Exception e) {
                    Log.d("XCIPTV_TAG", "-----------Add Resume Exception");
                }
            }
        }
    }

    /**
     * Swallows long-press down events of the D-pad centre key so no view receives them; every
     * other event is dispatched normally, and onKeyLongPress consumes long presses as well.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        if (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_CENTER || action != KeyEvent.ACTION_DOWN
                || !event.isLongPress()) {
            return super.dispatchKeyEvent(event);
        }
        return false;
    }

    /**
     * Builds a dedicated ExoPlayer for one ad and hands it to the IMA loader while content stays
     * in its own hidden player. The tag is chosen by category and flags: a pre-roll uses
     * vodPlayUrl or seriesUrl and sets resumeReady; otherwise continuePlayback picks the resume
     * URL and false the movie URL. Live categories leave contentUrl unchanged. adManager must be
     * non-null, which holds only when ads were enabled in onCreate.
     */
    public final void prepareAdPlayer(boolean isPreRollAd, boolean continuePlayback) {
        playerHolder.setVisibility(View.GONE);
        // The VLC window shrinks to 1x1 so its video isn't seen behind the ad; stopPlayback
        // restores the full size.
        if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "VLC").equals("VLC")) {
            vlcPlayer.getVLCVout().setWindowSize(1, 1);
            applyVlcAspect(true);
            vlcPlayer.setScale(0.0F);
        }
        adStarted = true;
        if (isPreRollAd) {
            // Set before the ad plays so that resumeOrStart plays content on its next call instead
            // of starting another pre-roll.
            resumeReady = true;
            if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("VOD")) {
                contentUrl = vodPlayUrl + resumeSuffix;
            } else if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("SERIES")) {
                contentUrl = seriesUrl + resumeSuffix;
            }
        } else if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("VOD")) {
            if (continuePlayback) {
                contentUrl = vodResumeUrl + resumeSuffix;
            } else {
                contentUrl = vodMovieUrl + resumeSuffix;
            }
        } else if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("SERIES")) {
            if (continuePlayback) {
                contentUrl = seriesResumeUrl + resumeSuffix;
            } else {
                contentUrl = seriesMovieUrl + resumeSuffix;
            }
        }
        adOverlay.setVisibility(View.VISIBLE);
        adPlayerView.setVisibility(View.VISIBLE);
        // Keeps 15 to 40 s of ad media, starting after 2.5 s is buffered, or 5 s after a rebuffer.
        DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        int minBufferMs = 15000;
        int maxBufferMs = 40000;
        int bufferForPlaybackMs = 2500;
        int bufferForPlaybackAfterRebufferMs = 5000;
        DefaultLoadControl adLoadControl = new DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(minBufferMs, maxBufferMs,
                bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs).setPrioritizeTimeOverSizeThresholds(true).build();
        DefaultRenderersFactory adRenderersFactory = new DefaultRenderersFactory(this);
        adRenderersFactory.setEnableDecoderFallback(true);
        adRenderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        DataSource.Factory adDataSourceFactory = DataSourceUtil.buildDataSourceFactory(activity, userAgent);
        DefaultMediaSourceFactory adMediaSourceFactory = new DefaultMediaSourceFactory(adDataSourceFactory);
        adMediaSourceFactory.setAdsLoaderProvider(new AdsLoaderProvider(this, 8));
        adMediaSourceFactory.setAdViewProvider(adPlayerView);
        DefaultTrackSelector.ParametersBuilder adParametersBuilder = new DefaultTrackSelector.ParametersBuilder(activity);
        DefaultTrackSelector.Parameters adTrackParameters = adParametersBuilder.build();
        AdaptiveTrackSelection.Factory adSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector adTrackSelector = new DefaultTrackSelector(activity, adSelectionFactory);
        adTrackSelector.setParameters(adTrackParameters);
        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this);
        playerBuilder.setRenderersFactory(adRenderersFactory);
        playerBuilder.setMediaSourceFactory(adMediaSourceFactory);
        playerBuilder.setTrackSelector(adTrackSelector);
        playerBuilder.setLoadControl(adLoadControl);
        exoPlayer = playerBuilder.build();
        adPlayerView.setPlayer(exoPlayer);
        // The IMA loader needs a player on the main looper; these checks throw if this runs on any
        // other thread.
        Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
        Assertions.checkState(exoPlayer == null || exoPlayer.getApplicationLooper() == Looper.getMainLooper());
        adManager.setPlayer(exoPlayer);
        Uri adUri = Uri.parse(contentUrl);
        MediaItem.Builder itemBuilder = new MediaItem.Builder();
        // The content URI is empty because only the ad tag matters: the item exists to carry the
        // ads configuration built from contentUrl, with the tag URI doubling as the ads id.
        itemBuilder.setUri(Uri.parse(""));
        MediaItem.AdsConfiguration.Builder adsConfigBuilder = new MediaItem.AdsConfiguration.Builder(adUri);
        adsConfigBuilder.setAdsId(adUri);
        itemBuilder.setAdsConfiguration(adsConfigBuilder.build());
        MediaItem adMediaItem = itemBuilder.build();
        exoPlayer.setMediaItems(Collections.singletonList(adMediaItem));
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
        // Uses the stored ExoPlayer volume percent, so "70" gives 0.7; a missing or unparsable
        // value keeps 0.9.
        float vol = 0.9F;
        if (prefs.contains("last_volume")) {
            String savedVolume = prefs.getString("last_volume", null);
            if (prefs.getString("last_volume", null) != null) {
                try {
                    vol = Integer.parseInt(savedVolume) / 100.0F;
                } catch (Exception ignored) {
                }
            }
        }
        exoPlayer.setVolume(vol);
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public final void onShuffleModeEnabledChanged(boolean value) {}

            @Override
            public final void onDeviceInfoChanged(DeviceInfo error) {}

            // Any ad error ends the ad and returns to content through stopPlayback, as does
            // reaching STATE_ENDED below.
            @Override
            public final void onPlayerErrorChanged(PlaybackException error) {
                stopPlayback(PlayStreamEPGActivity.this);
            }

            @Override
            public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {}

            @Override
            public final void onDeviceVolumeChanged(int index, boolean pinned) {}

            @Override
            public final void onTracksChanged(Tracks tracks) {}

            @Override
            public final void onPlayerStateChanged(boolean playWhenReady, int state) {}

            @Override
            public final void onMediaItemTransition(MediaItem mediaItem, int reason) {}

            @Override
            public final void onPlayerError(PlaybackException error) {
                stopPlayback(PlayStreamEPGActivity.this);
            }

            @Override
            public final void onAvailableCommandsChanged(Player.Commands availableCommands) {}

            @Override
            public final void onPlayWhenReadyChanged(boolean playWhenReady, int state) {}

            @Override
            public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

            @Override
            public final void onSkipSilenceEnabledChanged(boolean muted) {}

            @Override
            public final void onTimelineChanged(Timeline timeline, int reason) {}

            @Override
            public final void onSurfaceSizeChanged(int width, int height) {}

            @Override
            public final void onVideoSizeChanged(VideoSize videoSize) {}

            @Override
            public final void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {}

            @Override
            public final void onRenderedFirstFrame() {}

            @Override
            public final void onCues(List cues) {}

            @Override
            public final void onMetadata(Metadata metadata) {}

            @Override
            public final void onLoadingChanged(boolean playWhenReady) {}

            @Override
            public final void onPlaybackSuppressionReasonChanged(int reason) {}

            @Override
            public final void onEvents(Player player, Player.Events events) {}

            @Override
            public final void onRepeatModeChanged(int repeatMode) {}

            @Override
            public final void onIsLoadingChanged(boolean isLoading) {}

            @Override
            public final void onAudioSessionIdChanged(int state) {}

            @Override
            public final void onIsPlayingChanged(boolean isPlaying) {}

            @Override
            public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {}

            @Override
            public final void onVolumeChanged(float newVolume) {}

            @Override
            public final void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED) {
                    stopPlayback(PlayStreamEPGActivity.this);
                }
            }
        });
    }

    /**
     * Loads a new source into the existing exoPlayerMain and decides how playback starts. Live TV
     * and favorites start at once. For VOD (not trailers) and series, a stored resume position
     * makes the player prepare paused, deletes the stored row and asks through showResumeDialog,
     * unless resumeOption is set, which skips the dialog once; without a stored position
     * resumeOrStart chooses between content and a pre-roll ad. Other categories only prepare.
     */
    public final void playExoStream(String sourceUrl) {
        // Reset so buildMediaSource picks the source kind from the URL again for this stream
        // rather than from the last retry.
        playerType = "";
        if (!streamId.equals(lastStreamId)) {
            lastStreamId = streamId;
            if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("VOD")) {
                programDescView.setText(programDesc);
            }
            if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("SERIES")) {
                programDescView.setText(programDesc);
                programNameView.setText(channelName);
            }
        }
        // The source is built from sourceUrl here, while the error retry in initExoPlayer rebuilds
        // from streamUrl, so both must name the same stream.
        mediaSource = buildMediaSource(Uri.parse(sourceUrl), dataSourceFactory);
        exoPlayerMain.setMediaSource(mediaSource);
        exoPlayerMain.prepare();
        switch (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV")) {
            case "SERIES":
                programDescView.setText(programDesc);
                resumeCount = resumeDb.getResumePosition(SettingsProvider.get().getString("ORT_PROFILE_ID", "") + "-" + streamId);
                if (resumeCount > 0) {
                    resumeReady = true;
                    // Play followed by pause leaves playWhenReady false, so the media loads while
                    // the dialog waits for an answer.
                    if (resumeOption.equals("no")) {
                        exoPlayerMain.setPlayWhenReady(true);
                        exoPlayerMain.setPlayWhenReady(false);
                        resumeDb.deleteResume(SettingsProvider.get().getString("ORT_PROFILE_ID", "") + "-" + streamId);
                        showResumeDialog();
                    } else {
                        resumeOption = "no";
                        resumeOrStart();
                    }
                } else {
                    resumeOrStart();
                }
                // Posts the EPG task for VOD and series right after the start decision.
                scheduleEpgCheck();
                break;
            case "TV":
            case "FAV":
                exoPlayerMain.setPlayWhenReady(true);
                break;
            case "VOD":
                programDescView.setText(programDesc);
                if (isTrailer.equals("no")) {
                    resumeCount = resumeDb.getResumePosition(SettingsProvider.get().getString("ORT_PROFILE_ID", "") + "-" + streamId);
                    if (resumeCount > 0) {
                        resumeReady = true;
                        if (resumeOption.equals("no")) {
                            exoPlayerMain.setPlayWhenReady(true);
                            exoPlayerMain.setPlayWhenReady(false);
                            resumeDb.deleteResume(SettingsProvider.get().getString("ORT_PROFILE_ID", "") + "-" + streamId);
                            showResumeDialog();
                        } else {
                            resumeOption = "no";
                            resumeOrStart();
                        }
                    } else {
                        resumeOrStart();
                    }
                } else {
                    // Trailers never resume and set resumeReady, so resumeOrStart plays them
                    // without a pre-roll ad.
                    resumeReady = true;
                    resumeOrStart();
                }
                scheduleEpgCheck();
                break;
        }
    }

    /**
     * Builds exoPlayerMain the first time and afterwards only swaps the source through
     * playExoStream. Anything that releases the player must also clear exoInitialized before
     * calling this, as playNextEpisode does, because the fast path uses exoPlayerMain directly.
     * userAgent must be final before the first call, since dataSourceFactory is built from it here
     * and reused by every later buildMediaSource.
     */
    public final void initExoPlayer(String sourceUrl) {
        if (exoInitialized) {
            playExoStream(sourceUrl);
        } else {
            // Clears any earlier content player, the ad player and the IMA loader before building.
            releasePlayers();
            exoInitialized = true;
            DefaultTrackSelector.ParametersBuilder parametersBuilder = new DefaultTrackSelector.ParametersBuilder(activity);
            trackParameters = parametersBuilder.build();
            dataSourceFactory = DataSourceUtil.buildDataSourceFactory(activity, userAgent);
            selectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(activity, selectionFactory);
            trackSelector.setParameters(trackParameters);
            DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
            // Keeps 5 s up to exoBufferMs (40 s by default) of media, starting after 2.5 s or 5 s
            // after a rebuffer; time thresholds take priority over memory size.
            int maxBufferMs = exoBufferMs;
            int minBufferMs = 5000;
            int bufferForPlaybackMs = 2500;
            int bufferForPlaybackAfterRebufferMs = 5000;
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(minBufferMs, maxBufferMs,
                    bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs).setPrioritizeTimeOverSizeThresholds(true).build();
            DefaultRenderersFactory factory = new DefaultRenderersFactory(this);
            factory.setEnableDecoderFallback(true);
            // Prefers extension decoders when present and falls back to another decoder when one
            // fails to initialise.
            factory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
            renderersFactory = factory;
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
            mediaSourceFactory.setAdViewProvider(exoPlayerView);
            ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this);
            playerBuilder.setRenderersFactory(renderersFactory);
            playerBuilder.setMediaSourceFactory(mediaSourceFactory);
            playerBuilder.setTrackSelector(trackSelector);
            playerBuilder.setLoadControl(loadControl);
            exoPlayerMain = playerBuilder.build();
            exoPlayerMain.addListener(new Player.Listener() {
                @Override
                public final void onPlayerError(PlaybackException error) {
                    Log.d("XCIPTV_TAG", "-------------onPlayerError-------------");
                    // Alternate between HLS and progressive sources on each error
                    switch (playerType) {
                        case "":
                            playerType = "hls";
                            break;
                        case "hls":
                            playerType = "other";
                            break;
                        case "other":
                            playerType = "hls";
                            break;
                        default:
                            break;
                    }
                    // The retry rebuilds from streamUrl with the flipped playerType, and live
                    // streams keep looping as on first start.
                    exoPlayerMain.stop();
                    mediaSource = buildMediaSource(Uri.parse(streamUrl), dataSourceFactory);
                    exoPlayerMain.setMediaSource(mediaSource);
                    if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("TV")
                            || SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("FAV")) {
                        exoPlayerMain.setRepeatMode(Player.REPEAT_MODE_ALL);
                    }
                    exoPlayerMain.prepare();
                    exoPlayerMain.setPlayWhenReady(true);
                }

                @Override
                public final void onPlaybackStateChanged(int playbackState) {
                    // Any state other than buffering, including idle and ended, hides the spinner
                    // and records "playing".
                    if (playbackState == Player.STATE_BUFFERING) {
                        if (autoResume) {
                            loadingBar.setVisibility(View.VISIBLE);
                        }
                        playerState = "buffering";
                    } else {
                        loadingBar.setVisibility(View.INVISIBLE);
                        playerState = "playing";
                    }
                }

                @Override
                public final void onShuffleModeEnabledChanged(boolean value) {}

                @Override
                public final void onDeviceInfoChanged(DeviceInfo error) {}

                @Override
                public final void onPlayerErrorChanged(PlaybackException error) {
                    Log.d("XCIPTV_TAG", "-------------onPlayerErrorChanged-------------");
                }

                @Override
                public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {}

                @Override
                public final void onDeviceVolumeChanged(int index, boolean pinned) {}

                @Override
                public final void onTracksChanged(Tracks tracks) {}

                @Override
                public final void onPlayerStateChanged(boolean playWhenReady, int state) {}

                @Override
                public final void onMediaItemTransition(MediaItem mediaItem, int reason) {}

                @Override
                public final void onAvailableCommandsChanged(Player.Commands availableCommands) {}

                @Override
                public final void onPlayWhenReadyChanged(boolean playWhenReady, int state) {}

                @Override
                public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

                @Override
                public final void onSkipSilenceEnabledChanged(boolean muted) {}

                @Override
                public final void onTimelineChanged(Timeline timeline, int reason) {}

                @Override
                public final void onSurfaceSizeChanged(int width, int height) {}

                @Override
                public final void onVideoSizeChanged(VideoSize videoSize) {}

                @Override
                public final void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {}

                @Override
                public final void onRenderedFirstFrame() {}

                @Override
                public final void onCues(List cues) {}

                @Override
                public final void onMetadata(Metadata metadata) {}

                @Override
                public final void onLoadingChanged(boolean playWhenReady) {}

                @Override
                public final void onPlaybackSuppressionReasonChanged(int reason) {}

                @Override
                public final void onEvents(Player player, Player.Events events) {}

                @Override
                public final void onRepeatModeChanged(int repeatMode) {
                    Log.d("XCIPTV_TAG", "-------------onRepeatModeChanged-------------");
                }

                @Override
                public final void onIsLoadingChanged(boolean isLoading) {}

                @Override
                public final void onAudioSessionIdChanged(int state) {}

                @Override
                public final void onIsPlayingChanged(boolean isPlaying) {}

                @Override
                public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {}

                @Override
                public final void onVolumeChanged(float newVolume) {}
            });
            // Restores the saved ExoPlayer volume percent, so "70" gives volume 0.7 and bar
            // progress 70; otherwise 0.9 and 90.
            float originalVolume = 0.9F;
            int defaultVolume = 90;
            if (prefs.contains("last_volume")) {
                String saved = prefs.getString("last_volume", null);
                if (prefs.getString("last_volume", null) != null) {
                    try {
                        defaultVolume = Integer.parseInt(saved);
                        originalVolume = defaultVolume / 100.0F;
                    } catch (Exception ignored) {
                    }
                }
            }
            exoPlayerView.setPlayer(exoPlayerMain);
            exoPlayerView.setResizeMode(resizeMode);
            exoPlayerMain.setVolume(originalVolume);
            // Live streams use REPEAT_MODE_ALL, so a stream that ends is started again from its
            // beginning.
            if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("TV")
                    || SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("FAV")) {
                exoPlayerMain.setRepeatMode(Player.REPEAT_MODE_ALL);
            }
            audioVolumeBar.setProgress(defaultVolume);
            playExoStream(sourceUrl);
        }
    }

    /**
     * Restarts the 4 s timer for PlayerTask with argument 0 after every volume step.
     */
    public final void startVolumeTimer() {
        if (volumeBarsHideTask != null) {
            volumeBarsHandler.removeCallbacks(volumeBarsHideTask);
            volumeBarsHandler.removeCallbacks(null);
        }
        volumeBarsHandler = new Handler(Looper.getMainLooper());
        volumeBarsHideTask = new PlayerTask(this, 0);
        volumeBarsHandler.postDelayed(volumeBarsHideTask, 4000L);
    }

    /**
     * INVISIBLE for the buttons keeps their space in the bar, while the seek bar and times
     * collapse with GONE.
     */
    public final void hideMediaControls() {
        seekbarVideo.setVisibility(View.GONE);
        endTimeView.setVisibility(View.GONE);
        startTimeView.setVisibility(View.GONE);
        playButton.setVisibility(View.INVISIBLE);
        forwardButton.setVisibility(View.INVISIBLE);
        rewindButton.setVisibility(View.INVISIBLE);
    }

    public final void showMediaControls() {
        seekbarVideo.setVisibility(View.VISIBLE);
        endTimeView.setVisibility(View.VISIBLE);
        startTimeView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.VISIBLE);
        rewindButton.setVisibility(View.VISIBLE);
    }

    /**
     * Plays content or a pre-roll ad depending on ad settings and resume state.
     */
    public final void resumeOrStart() {
        // With ads on, the first call for a stream starts a pre-roll (resumeReady false), and the
        // pre-roll setup sets resumeReady so the next call goes straight to content. Without ads
        // it just starts whichever player is configured.
        if (Config.adsEnabled) {
            if (resumeReady) {
                if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
                    exoPlayerMain.setPlayWhenReady(true);
                } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "VLC").equals("VLC")) {
                    vlcPlayer.play();
                }
            } else {
                prepareAdPlayer(true, false);
            }
        } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
            exoPlayerMain.setPlayWhenReady(true);
        } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "VLC").equals("VLC")) {
            vlcPlayer.play();
        }
    }

    /**
     * Posts EpgTask with argument 0 at once; an earlier task is not removed here, only by
     * cancelCallbacks or playNextEpisode.
     */
    public final void scheduleEpgCheck() {
        controlHandler = new Handler(Looper.getMainLooper());
        epgCheckTask = new EpgTask(this, 0);
        controlHandler.postDelayed(epgCheckTask, 0L);
    }

    @Override
    public final void onResult(String result, String from) {
        if ("getEPGEZS".equals(from)) {
            try {
                parseEpg(result);
            } catch (Exception e) {
                Log.d("XCIPTV_TAG", "PlayStreamEPGActivity -- getEPGEZS");
            }
        }
    }

    /**
     * Shows the control bar and sizes every button from one base: screenHeight/8 on phones and
     * tablets, (screenWidth*0.5)/12 on TVs. On a 1080 px high phone play, forward, rewind and
     * custom subtitle get 135 px, subtitle 119 px high, back 116, video 113, record, audio and
     * zoom 108. A 1920 px wide TV gives a base of 80. The volume bars close, the hide timers
     * restart and focus goes to the category's main control.
     */
    public final void showMediaControlBar() {
        mediaControlShown = true;
        seekbarHolder.setVisibility(View.GONE);
        videoSeekbarHolder.setVisibility(View.GONE);
        mediaControlLayout.setVisibility(View.VISIBLE);
        int btnPlaySize;
        if (!Methods.isTelevision(activity) && !Methods.isTvDevice()) {
            btnPlaySize = screenHeight / 8;
        } else {
            btnPlaySize = (int) (screenWidth * 0.5) / 12;
        }
        FrameLayout.LayoutParams playParams = (FrameLayout.LayoutParams) playButton.getLayoutParams();
        playParams.height = btnPlaySize;
        playParams.width = btnPlaySize;
        playParams.setMargins((int) (density * 2.0F), 0, (int) (density * 5.0F), 0);
        playButton.setLayoutParams(playParams);

        FrameLayout.LayoutParams forwardParams = (FrameLayout.LayoutParams) forwardButton.getLayoutParams();
        forwardParams.height = btnPlaySize;
        forwardParams.width = btnPlaySize;
        forwardParams.setMargins((int) (density * 2.0F), 0, (int) (density * 5.0F), 0);
        forwardButton.setLayoutParams(forwardParams);

        FrameLayout.LayoutParams rewindParams = (FrameLayout.LayoutParams) rewindButton.getLayoutParams();
        rewindParams.height = btnPlaySize;
        rewindParams.width = btnPlaySize;
        rewindParams.setMargins((int) (density * 2.0F), 0, (int) (density * 5.0F), 0);
        rewindButton.setLayoutParams(rewindParams);

        FrameLayout.LayoutParams subParams = (FrameLayout.LayoutParams) subButton.getLayoutParams();
        subParams.height = btnPlaySize - btnPlaySize / 8;
        subParams.width = btnPlaySize;
        subParams.setMargins((int) (density * 2.0F), 0, (int) (density * 5.0F), 0);
        subButton.setLayoutParams(subParams);

        FrameLayout.LayoutParams backParams = (FrameLayout.LayoutParams) backButton.getLayoutParams();
        backParams.width = backParams.height = btnPlaySize - btnPlaySize / 7;
        backParams.setMargins((int) (10.0F * density), 0, (int) (density * 15.0F), 0);
        backButton.setLayoutParams(backParams);

        FrameLayout.LayoutParams recParams = (FrameLayout.LayoutParams) recButton.getLayoutParams();
        int smallSize = btnPlaySize - btnPlaySize / 5;
        recParams.height = smallSize;
        recParams.width = smallSize;
        recParams.setMargins((int) (density * 2.0F), 0, (int) (density * 5.0F), 0);
        recButton.setLayoutParams(recParams);

        FrameLayout.LayoutParams customSubParams = (FrameLayout.LayoutParams) customSubButton.getLayoutParams();
        customSubParams.height = btnPlaySize;
        customSubParams.width = btnPlaySize;
        customSubParams.setMargins((int) (density * 2.0F), 0, (int) (density * 5.0F), 0);
        customSubButton.setLayoutParams(customSubParams);

        FrameLayout.LayoutParams audioParams = (FrameLayout.LayoutParams) audioButton.getLayoutParams();
        audioParams.height = smallSize;
        audioParams.width = smallSize;
        audioParams.setMargins((int) (density * 2.0F), 0, (int) (density * 5.0F), 0);
        audioButton.setLayoutParams(audioParams);

        FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) videoButton.getLayoutParams();
        videoParams.width = videoParams.height = btnPlaySize - btnPlaySize / 6;
        videoParams.setMargins((int) (density * 2.0F), 0, (int) (density * 5.0F), 0);
        videoButton.setLayoutParams(videoParams);

        FrameLayout.LayoutParams zoomParams = (FrameLayout.LayoutParams) zoomButton.getLayoutParams();
        zoomParams.height = smallSize;
        zoomParams.width = smallSize;
        zoomParams.setMargins((int) (2.0F * density), 0, (int) (density * 5.0F), 0);
        zoomButton.setLayoutParams(zoomParams);

        resetHideTimer();
        switch (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV")) {
            case "SERIES":
                customSubHolder.setVisibility(View.GONE);
                playButton.requestFocus();
                break;
            case "TV":
            case "FAV":
                zoomButton.requestFocus();
                // Channel up and down buttons show only on touch devices; TVs zap with the D-pad.
                if (!Methods.isTelevision(activity) && !Methods.isTvDevice()) {
                    chUpDownLayout.setVisibility(View.VISIBLE);
                } else {
                    chUpDownLayout.setVisibility(View.GONE);
                }
                customSubHolder.setVisibility(View.GONE);
                break;
            case "VOD":
                customSubHolder.setVisibility(View.VISIBLE);
                playButton.requestFocus();
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration config = getResources().getConfiguration();
        // Forces font scale 1.0 so text sizes ignore the system font setting; scaledDensity is set
        // to match before updateConfiguration applies both.
        config.fontScale = 1.0F;
        DisplayMetrics metrics = new DisplayMetrics();
        int sdkInt = Build.VERSION.SDK_INT;
        // API 30 and up read the real size from the activity's display; older versions use the
        // WindowManager display, where getRealMetrics overwrites getMetrics so the size includes
        // system bars.
        if (sdkInt >= 30) {
            getDisplay().getRealMetrics(metrics);
        } else {
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        }
        metrics.scaledDensity = config.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(config, metrics);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play_stream_epg);
        // Landscape is requested first and then locked to the orientation in effect.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        prefs = activity.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
        // Content extends into display cutouts on API 28 and up unless the cutout preference
        // exists and is not "on".
        if (prefs.contains("cutout")) {
            if (prefs.getString("cutout", null).equals("on") && sdkInt >= 28) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        } else if (sdkInt >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        IntentFilter filter = new IntentFilter("PlayStreamEPGActivity_finish_alert");
        finishReceiver = new FinishAlertReceiver();
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it.
        if (sdkInt >= 33) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
        prefs = activity.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        ProfileDatabase profileDb = new ProfileDatabase(this);
        resumeDb = new DatabaseHelper(this);
        seriesHistory = new SeriesDatabase(this);
        recorder = new RecordingDatabase(activity);
        // The profile named by ORT_PROFILE, with "Default (XC)" when unset, supplies server and
        // credentials for episode and reminder URLs.
        profileInfo = profileDb.getProfile(SettingsProvider.get().getString("ORT_PROFILE", "Default (XC)"));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (sdkInt >= 30) {
            getDisplay().getRealMetrics(displayMetrics);
        } else {
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        }
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        density = getResources().getDisplayMetrics().density;
        position = 0;
        gestureDetector = new GestureDetector(this, new PlayerGestureListener());

        epgChannelNameView = (TextView) findViewById(R.id.txt_epg_channel_name);
        epgTitleView = (TextView) findViewById(R.id.txt_epg_programe_title);
        epgTimeView = (TextView) findViewById(R.id.txt_epg_programe_time);
        whichChEpgView = (TextView) findViewById(R.id.txt_which_ch_epg);
        whichChEpgView.setVisibility(View.GONE);
        catNameView = (TextView) findViewById(R.id.txt_cat_name_player);
        catNameView.setText(SettingsProvider.get().getString("ORT_CAT_NAME", "").toUpperCase());
        fastForwardView = (TextView) findViewById(R.id.txt_fastforward);
        fastForwardView.setVisibility(View.GONE);
        recordingLogo = (ImageView) findViewById(R.id.img_recording_logo);
        recordingLogo.setVisibility(View.GONE);
        loadingBar = (ProgressBar) findViewById(R.id.progress_bar);
        loadingBar.setVisibility(View.INVISIBLE);
        audioVolumeBar = (SeekBar) findViewById(R.id.seekBar_audio_volume);
        audioVolumeBar.setMax(100);
        videoVolumeBar = (SeekBar) findViewById(R.id.seekBar_video_volume);
        videoVolumeBar.setMax(100);
        playerHolder = (FrameLayout) findViewById(R.id.layout_playerview_holder);
        channelInfoLayout = (FrameLayout) findViewById(R.id.layout_tv_channel_info);
        epgHolder = (FrameLayout) findViewById(R.id.layout_epg_holder);
        epgHolder.setVisibility(View.GONE);
        sideListLayout = (FrameLayout) findViewById(R.id.layout_side_list_player);
        topLayerLayout = (FrameLayout) findViewById(R.id.layout_player_top_layer);
        // Taps on the top layer reach PlayerGestureListener through gestureDetector.
        topLayerLayout.setOnTouchListener(touchListener);
        announceLayout = (FrameLayout) findViewById(R.id.layout_ann_player);
        seekbarHolder = (FrameLayout) findViewById(R.id.layout_seekbar_holder);
        seekbarHolder.setVisibility(View.GONE);
        videoSeekbarHolder = (FrameLayout) findViewById(R.id.layout_seekbar_holder_video);
        videoSeekbarHolder.setVisibility(View.GONE);
        chUpDownLayout = (FrameLayout) findViewById(R.id.layout_ch_up_down);
        chUpDownLayout.setVisibility(View.GONE);
        announceView = (TextView) findViewById(R.id.txt_announce_player);
        announceView.setSelected(true);
        channelListView = (ListView) findViewById(R.id.listview_ch);
        epgListView = (ListView) findViewById(R.id.listview_epg);
        View catUpDownButton = (Button) findViewById(R.id.btn_cat_up_down);
        playButton = (ImageButton) findViewById(R.id.btn_p_play);
        forwardButton = (ImageButton) findViewById(R.id.btn_p_forward);
        rewindButton = (ImageButton) findViewById(R.id.btn_p_rewind);
        zoomButton = (ImageButton) findViewById(R.id.btn_p_zoom);
        subButton = (ImageButton) findViewById(R.id.btn_p_sub);
        customSubButton = (ImageButton) findViewById(R.id.btn_p_cust_sub);
        customSubButton.setVisibility(View.GONE);
        customSubHolder = (FrameLayout) findViewById(R.id.btn_p_cust_sub_holder);
        customSubHolder.setVisibility(View.GONE);
        audioButton = (ImageButton) findViewById(R.id.btn_p_audio);
        videoButton = (ImageButton) findViewById(R.id.btn_p_video);
        recButton = (ImageButton) findViewById(R.id.btn_p_rec);
        recButton.setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.btn_p_cast)).setVisibility(View.GONE);
        View chUpButton = (ImageButton) findViewById(R.id.btn_ch_up);
        View chDownButton = (ImageButton) findViewById(R.id.btn_ch_down);
        View leftCat = (ImageButton) findViewById(R.id.btn_left_cat);
        View rightCat = (ImageButton) findViewById(R.id.btn_right_cat);
        catUpDownButton.setFocusable(false);
        leftCat.setFocusable(false);
        rightCat.setFocusable(false);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setVisibility(View.GONE);
        View episodeBackButton = (Button) findViewById(R.id.btn_play_episode_back);
        nextEpisodeButton = (Button) findViewById(R.id.btn_play_next_episode);
        nextEpisodeLayout = (FrameLayout) findViewById(R.id.layout_play_next_episode);
        nextEpisodeLayout.setVisibility(View.GONE);
        channelIconView = (ImageView) findViewById(R.id.img_mf_channel_icon);
        ((TextView) findViewById(R.id.debug_text_view)).setVisibility(View.GONE);
        if (Methods.useDefaultCategoryMode(activity)) {
            categoryMode = "default";
        } else {
            categoryMode = ChannelListActivity.categoryMode;
        }
        episodeBackButton.setOnClickListener(new ControlClickListener(this, 0));
        nextEpisodeButton.setOnClickListener(new ExtraClickListener(this, 0));
        vlcSurface = (SurfaceView) findViewById(R.id.surfaceView);
        chUpButton.setOnClickListener(new ChannelUpClickListener(this, 2));
        chDownButton.setOnClickListener(new ChannelDownClickListener(this, 3));
        catUpDownButton.setOnFocusChangeListener(new ButtonFocusListener(this, 1));
        mediaControlLayout = (FrameLayout) findViewById(R.id.layout_mediacontrol);
        startTimeView = (TextView) findViewById(R.id.txt_start_time);
        endTimeView = (TextView) findViewById(R.id.txt_end_time);
        programNameView = (TextView) findViewById(R.id.txt_program_name);
        programDescView = (TextView) findViewById(R.id.txt_program_desc);
        programDesc2View = (TextView) findViewById(R.id.txt_program_desc2);
        seekbarVideo = (SeekBar) findViewById(R.id.seekbar_video);
        playButton.setBackgroundResource(R.drawable.btn_player_pause);
        mediaControlLayout.setVisibility(View.GONE);

        FrameLayout.LayoutParams sideListLayoutParam = (FrameLayout.LayoutParams) sideListLayout.getLayoutParams();
        // The side list takes 30 % of the width and the full height, 576 px on a 1920 px screen,
        // matching the x offset showEpgLayout gives the player.
        sideListLayoutParam.width = (int) (screenWidth * 0.3);
        sideListLayoutParam.height = screenHeight;
        sideListLayout.setLayoutParams(sideListLayoutParam);

        // The extras name, streamurl, stream_id and position are needed for every category;
        // position is parsed as an integer further down.
        Bundle extras = getIntent().getExtras();
        channelName = extras.getString("name");
        streamUrl = extras.getString("streamurl");
        streamId = extras.getString("stream_id");
        // Ads are enabled only when the vadse preference is "yes"; the ad URLs, retry counts and
        // skip seconds then come from preferences, and the last three must parse as integers.
        if (prefs.contains("vadse") && prefs.getString("vadse", null).equals("yes")) {
            Config.adsEnabled = true;
            vodPlayUrl = prefs.getString("vpru", null);
            vodMovieUrl = prefs.getString("vmru", null);
            vodResumeUrl = prefs.getString("vporu", null);
            seriesUrl = prefs.getString("spru", null);
            seriesMovieUrl = prefs.getString("smru", null);
            seriesResumeUrl = prefs.getString("sporu", null);
            vodMaxRetries = Integer.parseInt(prefs.getString("vmri", null));
            seriesMaxRetries = Integer.parseInt(prefs.getString("smri", null));
            adSkipSeconds = Integer.parseInt(prefs.getString("prsa", null));
            Context applicationContext = getApplicationContext();
            ImaAdsLoader.Builder adsLoaderBuilder = new ImaAdsLoader.Builder(applicationContext);
            adManager = adsLoaderBuilder.build();
            String appName = "";
            String contentTitle = channelName;
            try {
                appName = URLEncoder.encode(getString(R.string.app_name), "UTF-8").replaceAll("\\+", "%20");
                contentTitle = URLEncoder.encode(channelName, "UTF-8").replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException ignored) {
            }
            new WebView(activity).getSettings().getUserAgentString();
            // Query parameters appended to every ad URL. cd is the current Unix time in seconds,
            // taken once per screen. The app name and title are URL-encoded with "+" turned into "%20".
            resumeSuffix = "&cd=" + String.valueOf(System.currentTimeMillis() / 1000L)
                    + "&ip=" + prefs.getString("external_ip", null)
                    + "&app_bundle=" + Config.BUNDLE_ID
                    + "&app_name=" + appName
                    + "&did=" + prefs.getString("device_ad_id", null)
                    + "&content_title=" + contentTitle;
        }
        // Starts in the split layout; the category switch below may then toggle to full screen.
        showEpgLayout();
        if (prefs.contains("whichPanel")) {
            SettingsProvider.get().putString("ORT_WHICH_PANEL", prefs.getString("whichPanel", null));
        }
        switch (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV")) {
            case "SERIES": {
                // VOD and series have no side list: viewMode "0", the toggle to full screen, and
                // the list hidden outright.
                viewMode = "0";
                enterFullscreen();
                programNameView.setText(channelName);
                programDesc = extras.getString("program_desc");
                sideListLayout.setVisibility(View.GONE);
                programDesc2View.setVisibility(View.GONE);
                recButton.setVisibility(View.GONE);
                // The episode index from the extras goes to SeriesActivity.episodePosition, which
                // playNextEpisode advances.
                SeriesActivity.episodePosition = Integer.parseInt(extras.getString("position"));
                seekbarVideo.setFocusable(true);
                // A per-category player preference overrides ORT_WHICH_PLAYER: "EXO" picks
                // ExoPlayer and any other value VLC.
                if (prefs.contains("whichplayer_series")) {
                    if (prefs.getString("whichplayer_series", null).equals("EXO")) {
                        SettingsProvider.get().putString("ORT_WHICH_PLAYER", "EXO");
                    } else {
                        SettingsProvider.get().putString("ORT_WHICH_PLAYER", "VLC");
                    }
                }
                showMediaControls();
                String poster = extras.getString("movie_poster_from_list");
                Glide.with(activity).load(poster).centerCrop()
                        .placeholder(R.drawable.xciptv_vod).into(channelIconView);
                break;
            }
            case "VOD": {
                viewMode = "0";
                enterFullscreen();
                programNameView.setText(channelName);
                programDesc = extras.getString("program_desc");
                sideListLayout.setVisibility(View.GONE);
                programDesc2View.setVisibility(View.GONE);
                recButton.setVisibility(View.GONE);
                isTrailer = extras.getString("isTrailer");
                seekbarVideo.setFocusable(true);
                if (prefs.contains("whichplayer_vod")) {
                    if (prefs.getString("whichplayer_vod", null).equals("EXO")) {
                        SettingsProvider.get().putString("ORT_WHICH_PLAYER", "EXO");
                    } else {
                        SettingsProvider.get().putString("ORT_WHICH_PLAYER", "VLC");
                    }
                }
                showMediaControls();
                String poster = extras.getString("movie_poster_from_list");
                Glide.with(activity).load(poster).centerCrop()
                        .placeholder(R.drawable.xciptv_vod).into(channelIconView);
                break;
            }
            case "TV":
            case "FAV":
            case "RADIO":
            case "CATCHUP": {
                position = Integer.parseInt(extras.getString("position"));
                seekbarVideo.setFocusable(false);
                if (prefs.contains("whichplayer_tv")) {
                    if (prefs.getString("whichplayer_tv", null).equals("EXO")) {
                        SettingsProvider.get().putString("ORT_WHICH_PLAYER", "EXO");
                    } else {
                        SettingsProvider.get().putString("ORT_WHICH_PLAYER", "VLC");
                    }
                }
                // Loads the channels for the category name and the list of all categories;
                // categoryIds and categoryNames are filled in the same order.
                ArrayList channels = ChannelRepository.getChannels(activity, false, "all", "default",
                        SettingsProvider.get().getString("ORT_CAT_NAME", ""));
                channelsJson = new JSONArray(channels);
                ArrayList categories = ChannelRepository.getCategories(activity);
                categoriesJson = new JSONArray(categories);
                categoryIds = new String[categoriesJson.length()];
                categoryNames = new String[categoriesJson.length()];
                for (int i = 0; i < categoriesJson.length(); i++) {
                    try {
                        JSONObject jsonObject = categoriesJson.getJSONObject(i);
                        categoryNames[i] = jsonObject.getString("category_name");
                        categoryIds[i] = jsonObject.getString("category_id");
                    } catch (JSONException ignored) {
                    }
                }
                // "recent search" is matched case-insensitively and fixed at index 1; any other
                // name must appear exactly in categoryNames, because indexOf gives -1 otherwise
                // and the lookup on the next line needs a valid index.
                if (SettingsProvider.get().getString("ORT_CAT_NAME", "").toLowerCase().equals("recent search")) {
                    categoryIndex = 1;
                    recentList = Methods.getRecentSearches(activity);
                } else {
                    categoryIndex = Arrays.asList(categoryNames).indexOf(SettingsProvider.get().getString("ORT_CAT_NAME", ""));
                }
                categoryName = categoryNames[categoryIndex];
                // In EPG mode the list stays open unless the last-channel flag asks for full
                // screen, and that flag is cleared so it applies once.
                if (SettingsProvider.get().getString("ORT_LIVE_TV_EPG_MODE", "yes").equals("yes")) {
                    viewMode = "1";
                    if (SettingsProvider.get().getBoolean("ORT_isLoadLastLiveTVChannel", false)) {
                        SettingsProvider.get().putBoolean("ORT_isLoadLastLiveTVChannel", false);
                        viewMode = "0";
                        enterFullscreen();
                    }
                } else {
                    viewMode = "0";
                    enterFullscreen();
                }
                // Live media controls stay hidden unless livetv_mediacontrol is set to something
                // other than "off".
                if (prefs.contains("livetv_mediacontrol")) {
                    if (prefs.getString("livetv_mediacontrol", null).equals("off")) {
                        hideMediaControls();
                    } else {
                        showMediaControls();
                    }
                } else {
                    hideMediaControls();
                }
                new CategoryLoadTask().execute();
                break;
            }
            default:
                break;
        }
        programNameView.setText(channelName);
        // position is read for every category, which is why VOD and series also need the extra.
        position = Integer.parseInt(extras.getString("position"));
        exoPlayerView = (StyledPlayerView) findViewById(R.id.exo_player_view);
        adPlayerView = (StyledPlayerView) findViewById(R.id.exo_player_view_ad);
        adPlayerView.setVisibility(View.GONE);
        adPlayerView.setUseController(false);
        adPlayerView.setFocusable(false);
        adOverlay = (FrameLayout) findViewById(R.id.AdOverlayView);
        adOverlay.setVisibility(View.GONE);
        // ExoPlayer's own controller is turned off because this screen supplies its controls;
        // resize mode and buffer come from preferences, defaulting to 3 and 40 s.
        switch (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO")) {
            case "EXO":
                subButton.setVisibility(View.VISIBLE);
                customSubHolder.setVisibility(View.VISIBLE);
                videoButton.setVisibility(View.VISIBLE);
                audioButton.setVisibility(View.VISIBLE);
                exoPlayerView.setUseController(false);
                if (prefs.contains("video_resize_exo")) {
                    resizeMode = Integer.parseInt(prefs.getString("video_resize_exo", null));
                } else {
                    resizeMode = 3;
                }
                if (prefs.contains("plyer_exo_buffer") && prefs.getString("plyer_exo_buffer", null) != null) {
                    exoBufferMs = Integer.parseInt(prefs.getString("plyer_exo_buffer", null));
                    int halfBuffer = exoBufferMs / 2;
                }
                break;
            // A buffer value of "1500" gives --live-caching=1500, --file-caching=1500 and
            // :network-caching=1500; the record button appears only with VLC.
            case "VLC":
                if (prefs.contains("video_resize_vlc")) {
                    resizeMode = Integer.parseInt(prefs.getString("video_resize_vlc", null));
                } else {
                    resizeMode = 4;
                }
                if (prefs.contains("plyer_vlc_buffer") && prefs.getString("plyer_vlc_buffer", null) != null) {
                    vlcLiveCaching = "--live-caching=" + prefs.getString("plyer_vlc_buffer", null);
                    vlcFileCaching = "--file-caching=" + prefs.getString("plyer_vlc_buffer", null);
                    vlcNetworkCaching = ":network-caching=" + prefs.getString("plyer_vlc_buffer", null);
                }
                recButton.setVisibility(View.VISIBLE);
                exoPlayerView.setVisibility(View.GONE);
                break;
        }
        announceLayout.setAlpha(0.0F);
        leftCat.setOnClickListener(new CategoryLeftClickListener(this, 3));
        rightCat.setOnClickListener(new NavigationClickListener(this, 1));

        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Ignored while an ad plays. On ExoPlayer the parameters and renderer tags are
                // refreshed first so the button's tag names the text renderer; tag 0 means none
                // was found.
                if (Config.adsEnabled && adStarted) {
                    Log.d("XCIPTV_TAG", "--------- AD_IS_STARTED_SHOWING");
                    return;
                }
                resetHideTimer();
                if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
                    if (exoPlayerMain == null) {
                        return;
                    }
                    updateTrackParameters();
                    tagRendererIndexes();
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                    if (mappedTrackInfo != null) {
                        int rendererIndex = view.getTag() == null ? 0 : (Integer) view.getTag();
                        if (rendererIndex == 0) {
                            Log.d("XCIPTV_TAG", "--------- rendererIndex == 0");
                            showNoticeDialog("No Subtitles Available.");
                            return;
                        }
                        int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
                        // Adaptive selection is allowed for video renderers (type 2), and for
                        // audio (type 1) when no video tracks are mapped (support 0).
                        boolean allowAdaptiveSelections = rendererType == 2
                                || (rendererType == 1 && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == 0);
                        Pair dialogPair = CustomTrackSelectionView.getDialog(PlayStreamEPGActivity.this, channelName,
                                trackSelector, rendererIndex);
                        ((CustomTrackSelectionView) dialogPair.second).setShowDisableOption(true);
                        ((CustomTrackSelectionView) dialogPair.second).setAllowAdaptiveSelections(allowAdaptiveSelections);
                        ((AlertDialog) dialogPair.first).show();
                    }
                } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC")
                        && vlcPlayer.isPlaying()) {
                    // Lists the VLC subtitle tracks with the current one preselected;
                    // SubtitleChoiceListener receives track ids in the same order as the names
                    // shown.
                    if (vlcPlayer.getSpuTracksCount() == 0) {
                        showNoticeDialog("No Subtitles Available.");
                        return;
                    }
                    MediaPlayer.TrackDescription[] spuTracks = vlcPlayer.getSpuTracks();
                    String[] trackIds = new String[spuTracks.length];
                    String[] items = new String[spuTracks.length];
                    int currentSubIndex = 0;
                    for (int i = 0; i < spuTracks.length; i++) {
                        MediaPlayer.TrackDescription track = spuTracks[i];
                        Log.d("XCIPTV_TAG", "PlayStreamEPGActivity - loadSpuTrack " + track.name + ", id " + track.id);
                        if (vlcPlayer.getSpuTrack() == track.id) {
                            currentSubIndex = i;
                        }
                        trackIds[i] = String.valueOf(track.id);
                        items[i] = track.name;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Choose Subtitle Language");
                    builder.setSingleChoiceItems(items, currentSubIndex, new SubtitleChoiceListener(PlayStreamEPGActivity.this, trackIds));
                    builder.setNegativeButton("CLOSE", null);
                    builder.create().show();
                }
            }
        });

        customSubButton.setOnClickListener(new ExtraClickListener(this, 1));
        videoButton.setOnClickListener(new ControlClickListener(this, 1));
        audioButton.setOnClickListener(new PlayerButtonClickListener(this, 1));
        zoomButton.setOnClickListener(new PlayerButtonClickListener(this, 0));
        forwardButton.setOnClickListener(new ForwardClickListener(this, 2));
        rewindButton.setOnClickListener(new RewindClickListener(this, 3));
        playButton.setOnClickListener(new PlayClickListener(this, 1));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Outside live TV the resume position is saved (not for trailers), timers and
                // players are released and the screen closes. For live TV it returns to the split
                // layout and posts the control-hide task after 100 ms instead of 5 s.
                if (Config.adsEnabled && adStarted) {
                    return;
                }
                if (!SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("TV")
                        && !SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("FAV")) {
                    if (isTrailer.equals("no")) {
                        saveResumePosition();
                    }
                    cancelCallbacks();
                    releasePlayers();
                    finish();
                } else {
                    Log.d("XCIPTV_TAG", "PlayStreamEPGActivity - hideMediaControlview------called-----.");
                    controlsVisible = false;
                    startChannelButtonsTimer();
                    if (controlsHideTask != null) {
                        controlsHandler.removeCallbacks(controlsHideTask);
                        controlsHandler.removeCallbacksAndMessages(null);
                    }
                    controlsHandler = new Handler(Looper.getMainLooper());
                    controlsHideTask = new HideControlsRunnable(PlayStreamEPGActivity.this, 4);
                    controlsHandler.postDelayed(controlsHideTask, 100L);
                    showEpgLayout();
                    viewMode = "1";
                    channelListView.setVisibility(View.VISIBLE);
                    sideListLayout.animate().translationX(0.0F).alpha(1.0F).setDuration(600L)
                            .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public final void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            channelListView.setVisibility(View.VISIBLE);
                            sideListLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });

        recButton.setOnClickListener(new RecordClickListener(this, 2));
        subButton.setOnFocusChangeListener(new SubtitleFocusListener(this, 1));
        customSubButton.setOnFocusChangeListener(new CustomSubFocusListener(this));
        videoButton.setOnFocusChangeListener(new ButtonFocusListener(this, 0));
        audioButton.setOnFocusChangeListener(new AudioFocusListener(this));
        zoomButton.setOnFocusChangeListener(new ZoomFocusListener(this));
        forwardButton.setOnFocusChangeListener(new ForwardFocusListener(this));
        rewindButton.setOnFocusChangeListener(new RewindFocusListener(this));
        playButton.setOnFocusChangeListener(new PlayFocusListener(this));
        backButton.setOnFocusChangeListener(new BackFocusListener(this));
        recButton.setOnFocusChangeListener(new RecordFocusListener(this, 1));
        seekbarVideo.setOnFocusChangeListener(new SeekBarFocusListener(this, 1));

        seekbarVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is in seconds and positions in milliseconds, so progress 90 seeks
                    // to 90 000 ms; seeking while dragging applies only to VOD and series.
                    seekPosition = seekbarVideo.getProgress() * 1000;
                    if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("VOD")
                            || SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("SERIES")) {
                        if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
                            if (exoPlayerMain != null) {
                                exoPlayerMain.seekTo(seekPosition);
                            }
                        } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC")) {
                            if (vlcPlayer != null) {
                                vlcPlayer.setTime(seekPosition);
                            }
                        }
                        resetHideTimer();
                    }
                }
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                // On release the seek is applied again for every category and the hide timers
                // restart.
                if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
                    exoPlayerMain.seekTo(seekbarVideo.getProgress() * 1000);
                } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC")) {
                    int seekTo = seekbarVideo.getProgress() * 1000;
                    vlcPlayer.setTime(seekTo);
                }
                resetHideTimer();
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {}
        });

        audioVolumeBar.setFocusable(true);
        // Progress 0 to 100 maps to ExoPlayer volume 0.0 to 1.0 and to VLC volume as is; only user
        // moves change the volume, and these moves aren't saved to preferences.
        audioVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
                    if (exoPlayerMain != null) {
                        exoPlayerMain.setVolume(progress / 100.0F);
                    }
                } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC")) {
                    if (vlcPlayer != null) {
                        vlcPlayer.setVolume(progress);
                    }
                }
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {}
        });
        videoVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
                    if (exoPlayerMain != null) {
                        exoPlayerMain.setVolume(progress / 100.0F);
                    }
                } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC")) {
                    if (vlcPlayer != null) {
                        vlcPlayer.setVolume(progress);
                    }
                }
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // An absent agent preference or "no" keeps Config.userAgent, "http" uses the system
        // http.agent property, and any other value is the agent string itself.
        if (prefs.contains("agent") && !prefs.getString("agent", null).equals("no")) {
            if (prefs.getString("agent", null).equals("http")) {
                userAgent = System.getProperty("http.agent");
            } else {
                userAgent = prefs.getString("agent", null);
            }
        }
        // The player starts last, after every view, listener and preference above is in place.
        switch (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO")) {
            case "EXO":
                initExoPlayer(streamUrl);
                break;
            case "VLC":
                playVlcStream(streamUrl);
                break;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SettingsProvider.get().putBoolean("ORT_isPlayStreamEPGActivityVisible", false);
        SettingsProvider.get().putBoolean("ORT_isUpdateUserInfoRequired", true);
        SettingsProvider.get().putString("ORT_USER_ONLINE_STATUS", "no");
        Log.v("XCIPTV_TAG", "onDestroy()...");
        releasePlayers();
        cancelCallbacks();
        if (vlcPlayer != null) {
            vlcPlayer.release();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        unregisterReceiver(finishReceiver);
        if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("TV")) {
            CategoriesActivity.reloadRequired = true;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("last_profile", SettingsProvider.get().getString("ORT_PROFILE", "Default (XC)"));
            editor.putString("last_channel_name", channelName);
            editor.apply();
            editor.commit();
        }
        if (messageReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        }
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i("XCIPTV_TAG", "Keycode: " + keyCode);
        switch (keyCode) {
            // Back unwinds one level: an open control bar closes first; then VOD and series save
            // the position and close. For live TV in EPG mode, full screen returns to the list and
            // the list closes the screen; without EPG mode full screen closes the screen and the
            // list goes to full screen.
            case KeyEvent.KEYCODE_BACK:
                chUpDownLayout.setVisibility(View.GONE);
                if (SettingsProvider.get().getString("ORT_LIVE_TV_EPG_MODE", "yes").equals("yes")) {
                    if (mediaControlLayout.isShown()) {
                        mediaControlLayout.setVisibility(View.GONE);
                    } else if (!SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("TV")
                            && !SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("FAV")) {
                        if (isTrailer.equals("no")) {
                            saveResumePosition();
                        }
                        cancelCallbacks();
                        releasePlayers();
                        finish();
                    } else if (viewMode.equals("0")) {
                        mediaControlLayout.setVisibility(View.GONE);
                        enterFullscreen();
                    } else {
                        cancelCallbacks();
                        releasePlayers();
                        finish();
                    }
                } else if (!SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("TV")
                        && !SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("FAV")) {
                    if (mediaControlLayout.isShown()) {
                        mediaControlLayout.setVisibility(View.GONE);
                    } else {
                        if (isTrailer.equals("no")) {
                            saveResumePosition();
                        }
                        cancelCallbacks();
                        releasePlayers();
                        finish();
                    }
                } else if (viewMode.equals("0")) {
                    cancelCallbacks();
                    releasePlayers();
                    finish();
                } else {
                    enterFullscreen();
                }
                return true;
            // Toggles play and pause, or only clears a set remote lock; ExoPlayer branches on
            // playerState and VLC on isPlaying.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (!adStarted) {
                    Log.d("XCIPTV_TAG", "Play Command Receive from remote!");
                    if (remoteLock.equals("yes")) {
                        clearRemoteLock();
                    } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
                        if (playerState.equals("paused")) {
                            resumePlayback();
                            playerState = "playing";
                            playButton.setBackgroundResource(R.drawable.btn_player_pause);
                            resetHideTimer();
                        } else {
                            showMediaControlBar();
                            pausePlayback();
                            playerState = "paused";
                            playButton.setBackgroundResource(R.drawable.btn_player_play);
                        }
                    } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC")) {
                        if (vlcPlayer.isPlaying()) {
                            showMediaControlBar();
                            vlcPlayer.pause();
                            playButton.setBackgroundResource(R.drawable.btn_player_play);
                            playButton.requestFocus();
                        } else {
                            resetHideTimer();
                            vlcPlayer.play();
                            playButton.setBackgroundResource(R.drawable.btn_player_pause);
                        }
                    }
                }
                return true;
            // Stop behaves like play/pause and toggles instead of stopping.
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (!adStarted) {
                    Log.d("XCIPTV_TAG", "Play Command Receive from remote!");
                    if (remoteLock.equals("yes")) {
                        clearRemoteLock();
                    } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
                        if (playerState.equals("paused")) {
                            resumePlayback();
                            playerState = "playing";
                            playButton.setBackgroundResource(R.drawable.btn_player_pause);
                            resetHideTimer();
                        } else {
                            showMediaControlBar();
                            pausePlayback();
                            playerState = "paused";
                            playButton.setBackgroundResource(R.drawable.btn_player_play);
                            playButton.requestFocus();
                        }
                    } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC")) {
                        if (vlcPlayer.isPlaying()) {
                            vlcPlayer.pause();
                            playButton.setBackgroundResource(R.drawable.btn_player_play);
                            playButton.requestFocus();
                        } else {
                            vlcPlayer.play();
                            playButton.setBackgroundResource(R.drawable.btn_player_pause);
                            resetHideTimer();
                        }
                    }
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (!adStarted) {
                    rewind();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (!adStarted) {
                    fastForward();
                }
                return true;
            // Up goes to the previous channel for live TV and raises the video volume for VOD and
            // series; Down does the reverse.
            case KeyEvent.KEYCODE_DPAD_UP:
                if (!SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("TV")
                        && !SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("FAV")) {
                    if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("VOD")
                            || SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("SERIES")) {
                        raiseVolume();
                    }
                } else {
                    previousChannel();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (!SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("TV")
                        && !SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("FAV")) {
                    if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("VOD")
                            || SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("SERIES")) {
                        lowerVolume();
                    }
                } else {
                    nextChannel();
                }
                return true;
            // With the list shown, left and right change category; full screen without the control
            // bar they step the audio volume bar.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (viewMode.equals("1")) {
                    previousCategory();
                } else if (!mediaControlLayout.isShown()) {
                    lowerVolumeBar();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (viewMode.equals("1")) {
                    nextCategory();
                } else if (!mediaControlLayout.isShown()) {
                    raiseVolumeBar();
                }
                return true;
            // With the list shown in EPG mode the centre key does nothing here; full screen it
            // opens the control bar.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (!adStarted) {
                    if (SettingsProvider.get().getString("ORT_LIVE_TV_EPG_MODE", "yes").equals("yes")) {
                        if (!viewMode.equals("1")) {
                            showMediaControlBar();
                        }
                    } else {
                        enterFullscreen();
                    }
                }
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        releasePlayers();
        setIntent(intent);
    }

    @Override
    public final void onPause() {
        SettingsProvider.get().putBoolean("ORT_isPlayStreamEPGActivityVisible", false);
        Log.v("XCIPTV_TAG", "onPause()...");
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        SettingsProvider.get().putBoolean("ORT_isPlayStreamEPGActivityVisible", true);
        playButton.setBackgroundResource(R.drawable.btn_player_pause);
        if (!messageReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("PlayStreamEPGActivityProgramAndMessageReceiver"));
            messageReceiverRegistered = true;
        }
        SettingsProvider.get().putBoolean("ORT_isUpdateUserInfoRequired", true);
        SettingsProvider.get().putString("ORT_USER_ONLINE_STATUS", "yes");
    }

    @Override
    public final void onStart() {
        super.onStart();
        SettingsProvider.get().putBoolean("ORT_isPlayStreamEPGActivityVisible", true);
        Log.v("XCIPTV_TAG", "onStart()...");
    }

    @Override
    public final void onStop() {
        super.onStop();
        SettingsProvider.get().putBoolean("ORT_isPlayStreamEPGActivityVisible", false);
        Log.v("XCIPTV_TAG", "onStop()...");
        playButton.setBackgroundResource(R.drawable.btn_player_play);
        Log.v("XCIPTV_TAG", "onDestroy()...");
        releasePlayers();
        cancelCallbacks();
        finish();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && (!Methods.isTvDevice() || !Methods.isTelevision(activity))) {
            if (Build.VERSION.SDK_INT >= 30) {
                getWindow().setDecorFitsSystemWindows(false);
                if (getWindow().getInsetsController() != null) {
                    getWindow().getInsetsController()
                            .hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    getWindow().getInsetsController()
                            .setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } else {
                getWindow().getDecorView().setSystemUiVisibility(4098);
                getWindow().getDecorView().setSystemUiVisibility(3846);
            }
        }
    }

    /**
     * Sizes the VLC window to the EPG frame from showEpgLayout plus 1 dp of width, at 16:9 and
     * fit-to-window; a 1920 px wide screen gives 864 px plus 1 dp by 483 px.
     */
    public final void resizeVlcEpgView() {
        if (vlcPlayer != null) {
            IVLCVout vout = vlcPlayer.getVLCVout();
            vout.setWindowSize((int) (screenWidth * 0.45) + (int) (density * 1.0F), (int) (screenWidth * 0.45 * 0.56));
            vlcPlayer.setAspectRatio("16:9");
            vlcPlayer.setScale(0.0F);
        }
    }

    /**
     * Starts a stream in a freshly built LibVLC player: spaces are stripped from the URL, every
     * player is released, and a new LibVLC instance and MediaPlayer are built with caching,
     * reconnect, repeat and hardware decoding options. The window size follows epgMode. Live TV
     * plays at once; VOD and series check the resume store as playExoStream does and either ask
     * through the dialog or go through resumeOrStart.
     */
    public final void playVlcStream(String sourceUrl) {
        if (!streamId.equals(lastStreamId)) {
            lastStreamId = streamId;
            if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("VOD")) {
                programDescView.setText(programDesc);
            }
            if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("SERIES")) {
                programDescView.setText(programDesc);
                programNameView.setText(channelName);
            }
        }
        streamUrl = sourceUrl.replaceAll(" ", "");
        releasePlayers();
        ArrayList<String> options = new ArrayList<>();
        options.add(vlcLiveCaching);
        options.add(vlcFileCaching);
        options.add("--input-fast-seek");
        options.add("--http-reconnect");
        options.add("--repeat");
        options.add("--avcodec-hw=any");
        // Audio output follows what HWDecoderUtil reports for this device.
        if (HWDecoderUtil.getAudioOutputFromDevice() == HWDecoderUtil.AudioOutput.OPENSLES) {
            options.add("--aout=opensles");
        } else {
            options.add("--aout=android_audiotrack");
        }
        options.add("--audio-time-stretch");
        options.add("--avcodec-skip-frame");
        options.add("--avcodec-skip-idct");
        options.add("--no-ts-trust-pcr");
        options.add("--ts-seek-percent");
        LibVLC libVLC = new LibVLC(activity, options);
        SurfaceHolder vlcHolder = vlcSurface.getHolder();
        vlcHolder.setKeepScreenOn(true);
        vlcHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public final void surfaceCreated(SurfaceHolder holder) {}

            @Override
            public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

            @Override
            public final void surfaceDestroyed(SurfaceHolder holder) {}
        });
        vlcPlayer = new MediaPlayer(libVLC);
        vlcPlayer.setAudioDigitalOutputEnabled(true);
        Media media = new Media(libVLC, Uri.parse(streamUrl));
        media.addOption(vlcNetworkCaching);
        media.addOption(":no-sout-all");
        media.addOption(":sout-keep");
        media.addOption(":http-user-agent=" + userAgent);
        // Recording tees the stream to the display and an MP4 file named from the channel name
        // with non-alphanumerics removed plus the current date-time, so "News 24!" gives News24
        // followed by the date-time and .mp4 under rec_path; the file is also listed in
        // RecordingDatabase.
        if (recording) {
            String programName = channelName.replaceAll("[^a-zA-Z0-9]", "").replaceAll(" ", "");
            String recordingPath = prefs.getString("rec_path", null) + "/" + programName + Methods.getCurrentDateTime() + ".mp4";
            Log.d("XCIPTV_TAG", "PlayStreamEPGActivity - Rec_path -----" + recordingPath);
            recorder.addRecording(recordingPath, channelName, streamUrl, "Recorded", "0", Methods.getCurrentDate());
            media.addOption(":sout=#duplicate{dst=display,dst=standard{access=file,mux=mp4,dst=" + recordingPath + "}}");
        }
        // Hardware decoding stays on unless vlc_hw is present and not "yes".
        if (prefs.contains("vlc_hw")) {
            if (prefs.getString("vlc_hw", null).equals("yes")) {
                media.setHWDecoderEnabled(true, false);
            } else {
                media.setHWDecoderEnabled(false, false);
            }
        } else {
            media.setHWDecoderEnabled(true, false);
        }
        vlcPlayer.setMedia(media);
        IVLCVout vout = vlcPlayer.getVLCVout();
        vout.setVideoView(vlcSurface);
        vout.attachViews();
        // The window must match the frame the video sits in: the small EPG frame in "epg" mode,
        // otherwise the full screen with the current aspect mode.
        if (epgMode.equals("epg")) {
            resizeVlcEpgView();
        } else if (vlcPlayer != null) {
            vlcPlayer.getVLCVout().setWindowSize(screenWidth, screenHeight);
            applyVlcAspect(true);
        }
        vlcPlayer.setEventListener(new VlcEventListener(this, 5));
        applyVlcAspect(true);
        if (!SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("TV")
                && !SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("FAV")) {
            if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("VOD")) {
                programDescView.setText(programDesc);
                if (isTrailer.equals("no")) {
                    resumeCount = resumeDb.getResumePosition(SettingsProvider.get().getString("ORT_PROFILE_ID", "") + "-" + streamId);
                    if (resumeCount > 0) {
                        resumeReady = true;
                        // As in playExoStream, the stored position is deleted before asking; play
                        // then pause opens the media paused behind the dialog.
                        resumeDb.deleteResume(SettingsProvider.get().getString("ORT_PROFILE_ID", "") + "-" + streamId);
                        vlcPlayer.play();
                        vlcPlayer.pause();
                        showResumeDialog();
                    } else {
                        resumeOrStart();
                    }
                } else {
                    resumeReady = true;
                    resumeOrStart();
                }
                scheduleEpgCheck();
            } else if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("SERIES")) {
                programDescView.setText(programDesc);
                resumeCount = resumeDb.getResumePosition(SettingsProvider.get().getString("ORT_PROFILE_ID", "") + "-" + streamId);
                if (resumeCount > 0) {
                    resumeReady = true;
                    resumeDb.deleteResume(SettingsProvider.get().getString("ORT_PROFILE_ID", "") + "-" + streamId);
                    vlcPlayer.play();
                    vlcPlayer.pause();
                    showResumeDialog();
                } else {
                    resumeOrStart();
                }
                scheduleEpgCheck();
            }
        } else {
            vlcPlayer.play();
        }
    }

    /**
     * Applies the VLC aspect mode; shows the zoom toast unless silent.
     */
    public final void applyVlcAspect(boolean silent) {
        String zoomText = "4:3";
        if (vlcPlayer != null) {
            // Modes: 0 fits the window keeping the source aspect, 1 forces 16:9, 2 forces 4:3, 3
            // shows the original pixel size (scale 1), 4 stretches to the screen aspect, such as
            // "1920:1080". Scale 0 lets VLC fit the window. Mode 2's label comes from the initial
            // value; unknown modes or no player give an empty label.
            switch (resizeMode) {
                case 0:
                    vlcPlayer.setAspectRatio(null);
                    vlcPlayer.setScale(0.0F);
                    zoomText = "BEST FIT";
                    break;
                case 1:
                    vlcPlayer.setAspectRatio("16:9");
                    vlcPlayer.setScale(0.0F);
                    zoomText = "16:9";
                    break;
                case 2:
                    vlcPlayer.setAspectRatio("4:3");
                    vlcPlayer.setScale(0.0F);
                    break;
                case 3:
                    vlcPlayer.setAspectRatio(null);
                    vlcPlayer.setScale(1.0F);
                    zoomText = "ORIGINAL SIZE";
                    break;
                case 4:
                    vlcPlayer.setAspectRatio(screenWidth + ":" + screenHeight);
                    vlcPlayer.setScale(0.0F);
                    zoomText = "FILL";
                    break;
                default:
                    zoomText = "";
                    break;
            }
        } else {
            zoomText = "";
        }
        if (!silent) {
            Toast.makeText(this, "ZOOM: " + zoomText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One-button notice dialog; DismissClickListener closes it on OK.
     */
    public final void showNoticeDialog(String message) {
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.xcip_dialog_single_btn, null);
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        ((TextView) Dialogs.setUp(alertDialog.getWindow(), new ColorDrawable(Color.parseColor("#4f000000")), alertDialog,
                dialogLayout, R.id.txt_title_xd)).setText(message);
        Button okButton = (Button) dialogLayout.findViewById(R.id.button_yes);
        okButton.setText("OK");
        okButton.setOnClickListener(new DismissClickListener(alertDialog, 1));
        alertDialog.show();
    }

    /**
     * Chooses the ExoPlayer source from the URL's last path segment and playerType. DASH and
     * SmoothStreaming are used as detected. For HLS and plain files, "" follows the detected type,
     * "hls" forces an HLS source and "other" a progressive one, so the error listener can retry a
     * stream as the other kind. "1.m3u8" first gives HLS, then progressive after an error; "1.ts"
     * first gives progressive, then HLS. Any other type throws IllegalStateException.
     */
    public final MediaSource buildMediaSource(Uri uri, DataSource.Factory sourceFactory) {
        Log.d("XCIPTV_TAG", "------------exoplayerTypeSource---------------" + playerType);
        // These extractor settings only serve the progressive sources; the HLS sources build their
        // own extractor factory with the TS flags combined.
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        extractorsFactory.setConstantBitrateSeekingEnabled(true);
        extractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);
        extractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);
        int type = Util.inferContentType(uri.getLastPathSegment());
        if (type == C.CONTENT_TYPE_DASH) {
            return new DashMediaSource.Factory(sourceFactory).createMediaSource(MediaItem.fromUri(uri));
        }
        if (type == C.CONTENT_TYPE_SS) {
            return new SsMediaSource.Factory(sourceFactory).createMediaSource(MediaItem.fromUri(uri));
        }
        if (type == C.CONTENT_TYPE_HLS) {
            if (playerType.equals("") || playerType.equals("hls")) {
                playerType = "hls";
                Log.d("XCIPTV_TAG", " --------------TYPE_HLS---------------");
                HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(sourceFactory);
                // Chunkless preparation lets an HLS source finish preparing from the playlist
                // alone, without loading a first segment.
                hlsFactory.setAllowChunklessPreparation(true);
                hlsFactory.setExtractorFactory(new DefaultHlsExtractorFactory(
                        DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES
                                | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS, false));
                return hlsFactory.createMediaSource(MediaItem.fromUri(uri));
            }
            if (playerType.equals("other")) {
                Log.d("XCIPTV_TAG", " --------------TYPE_OTHER---------------");
                playerType = "other";
                return new ProgressiveMediaSource.Factory(sourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(uri));
            }
        }
        if (type == C.CONTENT_TYPE_HLS || type == C.CONTENT_TYPE_OTHER) {
            if (playerType.equals("") || playerType.equals("other")) {
                playerType = "other";
                Log.d("XCIPTV_TAG", " --------------TYPE_OTHER---------------");
                return new ProgressiveMediaSource.Factory(sourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(uri));
            }
            if (playerType.equals("hls")) {
                playerType = "hls";
                Log.d("XCIPTV_TAG", " --------------TYPE_HLS---------------");
                HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(sourceFactory);
                hlsFactory.setAllowChunklessPreparation(true);
                hlsFactory.setExtractorFactory(new DefaultHlsExtractorFactory(
                        DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES
                                | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS, false));
                return hlsFactory.createMediaSource(MediaItem.fromUri(uri));
            }
        }
        throw new IllegalStateException("Unsupported type: " + type);
    }

    /**
     * Advances SeriesActivity.episodePosition and plays that episode, or closes the screen after
     * the last one. The URL is the series portal setting if not "no", else the profile server,
     * then /series/user/password/id.extension, unless the episode has a direct_source. Players are
     * released and exoInitialized cleared so a fresh ExoPlayer is built, and resumeReady is reset
     * so the new episode gets its own resume check and pre-roll ad.
     */
    public final void playNextEpisode() {
        nextEpisodePromptShown = false;
        nextEpisodeLayout.setVisibility(View.GONE);
        // Pre-increment: with 10 episodes, position 8 plays index 9, and from 9 the screen
        // finishes.
        if (++SeriesActivity.episodePosition < SeriesActivity.episodes.length()) {
            String userName = Encrypt.decrypt(profileInfo.username);
            String password = Encrypt.decrypt(profileInfo.password);
            try {
                userName = URLEncoder.encode(userName, "UTF-8");
                password = URLEncoder.encode(password, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
            try {
                JSONObject jsonObject = SeriesActivity.episodes.getJSONObject(SeriesActivity.episodePosition);
                streamUrl = (!SettingsProvider.get().getString("ORT_SERIES_PORTAL", "no").equals("no")
                        ? SettingsProvider.get().getString("ORT_SERIES_PORTAL", "no") : Encrypt.decrypt(profileInfo.server))
                        + "/series/" + userName + "/" + password + "/";
                if (jsonObject.optString("direct_source").equals("")) {
                    streamUrl = streamUrl + jsonObject.getString("id") + "." + jsonObject.getString("container_extension");
                } else {
                    streamUrl = jsonObject.getString("direct_source");
                }
                programDesc = activity.getString(R.string.xc_season) + ": " + jsonObject.getString("season") + " "
                        + activity.getString(R.string.xc_episode_no) + ": " + jsonObject.getString("episode_num");
                channelName = jsonObject.getString("title");
                streamId = jsonObject.getString("id");
                programNameView.setText(channelName);
            } catch (JSONException ignored) {
            }
            releasePlayers();
            if (epgCheckTask != null) {
                controlHandler.removeCallbacks(epgCheckTask);
            }
            resumeReady = false;
            seriesReady = false;
            switch (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO")) {
                case "EXO":
                    exoInitialized = false;
                    initExoPlayer(streamUrl);
                    break;
                case "VLC":
                    playVlcStream(streamUrl);
                    break;
            }
        } else {
            finish();
        }
    }

    /**
     * Jumps 15 s ahead and restarts the hide timers. On ExoPlayer a jump past the end lands 2 s
     * before it and clears the remote lock, so at 590 s of 600 s it seeks to 598 s; otherwise the
     * seek bar moves to the new position in whole seconds. On VLC it acts only while playing.
     */
    public final void fastForward() {
        resetHideTimer();
        if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
            long step = 15000;
            if (exoPlayerMain.getCurrentPosition() + step > exoPlayerMain.getDuration()) {
                exoPlayerMain.seekTo(exoPlayerMain.getDuration() - 2000L);
                clearRemoteLock();
                seekbarVideo.setProgress(seekbarVideo.getProgress());
            } else {
                int target = (int) (exoPlayerMain.getCurrentPosition() + step);
                exoPlayerMain.seekTo(target);
                seekbarVideo.setProgress((int) (exoPlayerMain.getCurrentPosition() / 1000L));
            }
        } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC") && vlcPlayer.isPlaying()) {
            long step = 15000;
            if (vlcPlayer.getTime() + step > vlcPlayer.getLength()) {
                vlcPlayer.setTime(vlcPlayer.getTime() - step);
            } else {
                vlcPlayer.setTime(vlcPlayer.getTime() + step);
            }
        }
    }

    /**
     * Jumps 15 s back and restarts the hide timers; within the first 15 s ExoPlayer seeks to 1 ms
     * and clears the remote lock, and VLC seeks to 0. On VLC it acts only while playing.
     */
    public final void rewind() {
        resetHideTimer();
        if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
            long step = 15000;
            if (exoPlayerMain.getCurrentPosition() - step < 0L) {
                exoPlayerMain.seekTo(1L);
                clearRemoteLock();
            } else {
                int target = (int) (exoPlayerMain.getCurrentPosition() - step);
                exoPlayerMain.seekTo(target);
                seekbarVideo.setProgress((int) (exoPlayerMain.getCurrentPosition() / 1000L));
            }
        } else if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC") && vlcPlayer.isPlaying()) {
            long step = 15000;
            if (vlcPlayer.getTime() < step) {
                vlcPlayer.setTime(0L);
            } else {
                vlcPlayer.setTime(vlcPlayer.getTime() - step);
            }
        }
    }

    /**
     * Sends a server EPG request for lastChannelName covering the current month; the reply arrives
     * through onResult and parseEpg. epgIndex, epgDate and epgList are reset first because
     * parseEpg appends to the list and counts across calls.
     */
    public final void loadEpgFromServer() {
        epgIndex = 0;
        epgDate = Methods.getCurrentDateTime();
        epgList = null;
        epgList = new ArrayList<>();
        // Spaces become %20 and line breaks are removed, so "My TV" is sent as "My%20TV" and
        // decrypted values can't break the URL.
        String url = (Encrypt.decrypt(profileInfo.server) + "/server/get_epg_info?token="
                + Encrypt.decrypt(prefs.getString("token", null)) + "&ch_name=" + lastChannelName + "&from_year="
                + String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "&from_month=" + Methods.getCurrentMonth()
                + "&to_month=" + Methods.getCurrentMonth()).replaceAll(" ", "%20").replaceAll("[\\r\\n]+", "");
        try {
            new VolleyGetStringRequest(this, this, "getEPGEZS", url);
        } catch (Exception e) {
            Log.d("XCIPTV_TAG", "XCUpdateContents -- VolleyGETStringRequest Error");
        }
    }

    /**
     * Fills the EPG list from the local EPG database for one EPG channel id. The stored date range
     * string, when longer than 4 characters, is split by Methods.splitEpgRange and the programmes
     * in that range are read. showTitle "no" also updates the channel header; other values update
     * only the list and descriptions. After a channel switch a refresh is posted 15 s out,
     * otherwise the channel list regains focus.
     */
    public final void showEpgFromDb(String epgChannelId, String showTitle) {
        Log.d("XCIPTV_TAG", "-------------------------Calling epgChannelID" + epgChannelId);
        epgList = new ArrayList<>();
        Methods.getCurrentDateTime();
        Glide.with(activity).load(iconUrl).centerCrop()
                .placeholder(R.drawable.xciptv_tv).into(channelIconView);
        EpgDatabase epgDatabase = new EpgDatabase(activity);
        String epgRange = epgDatabase.getEpgDates(epgChannelId);
        ArrayList list = new ArrayList<>();
        List programmes = list;
        if (epgRange.length() > 4) {
            String[] range = Methods.splitEpgRange(epgRange, 12);
            list.clear();
            programmes = epgDatabase.getPrograms(range[0], range[1], epgChannelId);
        }
        if (programmes.size() > 0) {
            for (int i = 0; i < programmes.size(); i++) {
                String start = Methods.formatEpgTimestamp(((EpgData.Programme) programmes.get(i)).start);
                String end = Methods.formatEpgTimestamp(((EpgData.Programme) programmes.get(i)).stop);
                HashMap<String, String> map = new HashMap<>();
                map.put("title", ((EpgData.Programme) programmes.get(i)).title);
                map.put("description", ((EpgData.Programme) programmes.get(i)).description);
                map.put("start", start);
                map.put("end", end);
                epgList.add(map);
            }
        }
        // No programmes: a placeholder row keeps the list non-empty, and the header shows the same
        // notice when showTitle is "no".
        if (epgList.size() == 0) {
            if (showTitle.equals("no")) {
                epgChannelNameView.setText(channelName.toUpperCase());
                epgTitleView.setText(activity.getString(R.string.xc_epg_not_available_for_this_channel));
                epgTimeView.setText("");
                programDescView.setText(activity.getString(R.string.xc_epg_not_available_for_this_channel));
                programDesc2View.setVisibility(View.GONE);
            }
            HashMap<String, String> model = new HashMap<>();
            model.put("title", activity.getString(R.string.xc_epg_not_available_for_this_channel));
            model.put("description", activity.getString(R.string.xc_epg_not_available_for_this_channel));
            model.put("start", activity.getString(R.string.xc_unavailable));
            model.put("end", "");
            epgList.add(model);
        } else {
            // The first row is shown as the current programme and the second, if any, as next;
            // with one row the next title and time are empty.
            String currentTitle = epgList.get(0).get("title");
            String currentTime;
            if (SettingsProvider.get().getString("ORT_TIME_FORMAT", "12").equals("24")) {
                currentTime = Methods.formatTime24(activity, epgList.get(0).get("start"), "yyyyMMddHHmmss") + " - "
                        + Methods.formatTime24(activity, epgList.get(0).get("end"), "yyyyMMddHHmmss");
            } else {
                currentTime = Methods.formatTime12(epgList.get(0).get("start")) + " - "
                        + Methods.formatTime12(epgList.get(0).get("end"));
            }
            programDesc2View.setText(epgList.get(0).get("description"));
            String nextTitle;
            String nextTime;
            if (epgList.size() > 1) {
                nextTitle = epgList.get(1).get("title");
                nextTime = SettingsProvider.get().getString("ORT_TIME_FORMAT", "12").equals("24")
                        ? Methods.formatTime24(activity, epgList.get(1).get("start"), "yyyyMMddHHmmss") + " - "
                        + Methods.formatTime24(activity, epgList.get(1).get("end"), "yyyyMMddHHmmss")
                        : Methods.formatTime12(epgList.get(1).get("start")) + " - "
                        + Methods.formatTime12(epgList.get(1).get("end"));
            } else {
                nextTime = "";
                nextTitle = "";
            }
            // Current programme in green and NEXT in orange, on one HTML line.
            programDescView.setText(Html.fromHtml("<font color=\"#08BF61\"> <b>" + currentTitle + " </b>" + currentTime
                    + "</font>  <font color=\"#F6A607\"> NEXT: <b>" + nextTitle + "</b> " + nextTime + "</font>"));
            if (showTitle.equals("no")) {
                epgChannelNameView.setText(channelName.toUpperCase());
                epgTitleView.setText(currentTitle);
                epgTimeView.setText(currentTime);
            }
            programDesc2View.setVisibility(View.VISIBLE);
        }
        // A new adapter per call, with EpgDbItemClickListener for these database-based rows.
        epgAdapter = new EpgAdapter(this, epgList);
        epgListView.setAdapter(epgAdapter);
        epgListView.setFocusable(false);
        epgListView.setOnItemClickListener(new EpgDbItemClickListener(this));
        if (switchingChannel) {
            switchingChannel = false;
            if (epgRefreshTask != null) {
                epgRefreshHandler.removeCallbacks(epgRefreshTask);
                epgRefreshHandler.removeCallbacksAndMessages(null);
            }
            epgRefreshHandler = new Handler(Looper.getMainLooper());
            epgRefreshTask = new EpgTask(this, 1);
            epgRefreshHandler.postDelayed(epgRefreshTask, 15000L);
        } else {
            refreshChannelList();
        }
    }

    @Override
    public final void onJsonFailure(int requestCode, String from, String where) {
        Log.d("XCIPTV_TAG", "PlayStreamEPGActivity -- onFailureJson Error");
    }

    @Override
    public final boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public final void onRequestDone() {}

    /**
     * Handles commands sent as the comm extra of the PlayStreamEPGActivity_finish_alert broadcast:
     * volume, seeking, play, pause and stop, and announcements. Unlike the keys, play only resumes
     * and pause or stop only pause, so repeating a command never toggles. A missing comm extra is
     * ignored.
     */
    public final class FinishAlertReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("PlayStreamEPGActivity_finish_alert".equals(intent.getAction())) {
                String command = intent.getStringExtra("comm");
                if (command == null) {
                    return;
                }
                switch (command) {
                    // Volume commands follow the same routing as the D-pad: the video bar for VOD
                    // and series, the audio bar for live TV and favorites.
                    case "volumeup":
                        if (!SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("TV")
                                && !SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("FAV")) {
                            if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("VOD")
                                    || SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("SERIES")) {
                                raiseVolume();
                            }
                            break;
                        }
                        raiseVolumeBar();
                        break;
                    case "volumedown":
                        if (!SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("TV")
                                && !SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("FAV")) {
                            if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("VOD")
                                    || SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("SERIES")) {
                                lowerVolume();
                            }
                            break;
                        }
                        lowerVolumeBar();
                        break;
                    case "rewind":
                        if (!adStarted) {
                            rewind();
                        }
                        break;
                    case "forward":
                        if (!adStarted) {
                            fastForward();
                        }
                        break;
                    case "play":
                        if (!adStarted) {
                            Log.d("XCIPTV_TAG", "Play Command Receive from remote!");
                            if (remoteLock.equals("yes")) {
                                clearRemoteLock();
                                break;
                            }
                            if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
                                if (playerState.equals("paused")) {
                                    resumePlayback();
                                    playerState = "playing";
                                    playButton.setBackgroundResource(R.drawable.btn_player_pause);
                                }
                                break;
                            }
                            if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC")
                                    && !vlcPlayer.isPlaying()) {
                                vlcPlayer.play();
                                playButton.setBackgroundResource(R.drawable.btn_player_pause);
                            }
                        }
                        break;
                    case "stop":
                    case "pause":
                        if (!adStarted) {
                            Log.d("XCIPTV_TAG", "Pause or Stop Command Receive from remote!");
                            if (remoteLock.equals("yes")) {
                                clearRemoteLock();
                                break;
                            }
                            if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
                                if (!playerState.equals("paused")) {
                                    pausePlayback();
                                    playerState = "paused";
                                    playButton.setBackgroundResource(R.drawable.btn_player_play);
                                }
                                break;
                            }
                            if (SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO").equals("VLC")
                                    && vlcPlayer.isPlaying()) {
                                vlcPlayer.pause();
                                playButton.setBackgroundResource(R.drawable.btn_player_play);
                            }
                        }
                        break;
                    // Shows the announcement while ann_status is "ACTIVE" and hides it after
                    // ann_disappear minutes, so "2" gives 120 000 ms; a newer announcement
                    // replaces the pending hide task.
                    case "showAnn":
                        if (prefs.contains("announcement")) {
                            String announcement = prefs.getString("announcement", null);
                            String announcementStatus = prefs.getString("ann_status", null);
                            prefs.getString("ann_expire", null);
                            prefs.getString("ann_interval", "1");
                            annDisappearMin = prefs.getString("ann_disappear", "1");
                            if (announcementStatus.equals("ACTIVE")) {
                                announceView.setSelected(true);
                                announceView.setText("");
                                announceView.setText(announcement);
                                announceLayout.setAlpha(1.0F);
                                if (announceRunnable != null) {
                                    announceHandler.removeCallbacks(announceRunnable);
                                }
                                announceHandler = new Handler(Looper.getMainLooper());
                                announceRunnable = new HideAnnouncementRunnable(PlayStreamEPGActivity.this);
                                announceHandler.postDelayed(announceRunnable, Integer.parseInt(annDisappearMin) * 60000);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Switches playback to a program-reminder channel. The background part finds the channel's
     * index in its category, keeping the last name match; the UI part closes this screen, sets the
     * category to live TV and starts a new PlayStreamEPGActivity with the reminder stream. With no
     * match, the position stored earlier is sent unchanged.
     */
    public final class ReminderLaunchTask extends AsyncTask<Void, Void, Void> {
        @Override
        public final Void doInBackground(Void... params) {
            ArrayList channels = ChannelRepository.getChannels(activity, false, "all", categoryMode,
                    SettingsProvider.get().getString("ORT_program_reminder_Category_id", ""));
            for (int i = 0; i < channels.size(); i++) {
                if (((String) ((HashMap) channels.get(i)).get("name"))
                        .equals(SettingsProvider.get().getString("ORT_program_reminder_Channel_name", ""))) {
                    SettingsProvider.get().putInt("ORT_program_reminder_channel_pos", i);
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
            super.onPostExecute(result);
            String userName = Encrypt.decrypt(profileInfo.username);
            String password = Encrypt.decrypt(profileInfo.password);
            try {
                userName = URLEncoder.encode(userName, "UTF-8");
                password = URLEncoder.encode(password, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
            releasePlayers();
            cancelCallbacks();
            finish();
            if (SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("SERIES")) {
                sendBroadcast(new Intent("SeriesActivity_finish_alert"));
            }
            SettingsProvider.get().putString("ORT_WHICH_CAT", "TV");
            SettingsProvider.get().putString("ORT_CAT_NAME",
                    SettingsProvider.get().getString("ORT_program_reminder_Category_name", ""));
            Intent intent = new Intent(activity, PlayStreamEPGActivity.class);
            // Same URL rule as nextChannel: server/live/user/password/streamId.format unless a
            // direct source is stored for the reminder.
            if (SettingsProvider.get().getString("ORT_program_reminder_Direct_source", "").equals("")) {
                String url = Encrypt.decrypt(profileInfo.server) + "/live/" + userName + "/" + password + "/"
                        + SettingsProvider.get().getString("ORT_program_reminder_Stream_id", "") + "."
                        + prefs.getString("streamFormat", null);
                intent.putExtra("streamurl", url);
            } else {
                intent.putExtra("streamurl", SettingsProvider.get().getString("ORT_program_reminder_Direct_source", ""));
            }
            intent.putExtra("name", SettingsProvider.get().getString("ORT_program_reminder_Channel_name", ""));
            intent.putExtra("stream_id", SettingsProvider.get().getString("ORT_program_reminder_Stream_id", ""));
            intent.putExtra("position", String.valueOf(SettingsProvider.get().getInt("ORT_program_reminder_channel_pos")));
            activity.startActivity(intent);
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Reloads the profile's favorites in the background into Config.favoritesJson, as rows with
     * the same keys as the channel list, then redraws the visible list rows.
     */
    public final class ChannelLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        public final Void doInBackground(Void... params) {
            DatabaseHelper database = new DatabaseHelper(activity);
            ArrayList<HashMap<String, String>> channels = new ArrayList<>();
            epgEntries.clear();
            epgEntries = database.getFavorites(categoryMode, SettingsProvider.get().getString("ORT_PROFILE_ID", ""));
            for (int i = 0; i < epgEntries.size(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("num", epgEntries.get(i).num);
                map.put("name", epgEntries.get(i).name);
                map.put("stream_type", epgEntries.get(i).streamType);
                map.put("stream_id", epgEntries.get(i).streamId);
                map.put("stream_icon", epgEntries.get(i).streamIcon);
                map.put("epg_channel_id", epgEntries.get(i).epgChannelId);
                map.put("added", epgEntries.get(i).added);
                map.put("category_id", epgEntries.get(i).categoryId);
                map.put("custom_sid", epgEntries.get(i).customSid);
                map.put("tv_archive", epgEntries.get(i).tvArchive);
                map.put("direct_source", epgEntries.get(i).directSource);
                map.put("tv_archive_duration", epgEntries.get(i).tvArchiveDuration);
                channels.add(map);
            }
            Config.favoritesJson = new JSONArray(channels);
            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
            super.onPostExecute(result);
            channelListView.invalidateViews();
        }

        @Override
        public final void onCancelled() {
            super.onCancelled();
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Loads the channels of categoryIds[categoryIndex] in the background: id 99999 reads
     * favorites, 99998 recent searches, any other id that category's channels. channelsJson and
     * displayList are rebuilt together so list rows and JSON share indexes. The UI part installs
     * the adapter and listeners (not for VOD), picks the icon at position and loads EPG for the
     * playing stream by panel setting.
     */
    public final class CategoryLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        public final Void doInBackground(Void... params) {
            channelsJson = null;
            channelsJson = new JSONArray();
            Log.d("XCIPTV_TAG", "------------category_id[cat_position]--" + categoryIds[categoryIndex]);
            if (categoryIds[categoryIndex].equals("99999")) {
                channelList.clear();
                channelList = resumeDb.getFavorites(categoryMode, SettingsProvider.get().getString("ORT_PROFILE_ID", ""));
                displayList = new ArrayList<>();
                for (int i = 0; i < channelList.size(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("num", channelList.get(i).num);
                    map.put("name", channelList.get(i).name);
                    map.put("stream_type", channelList.get(i).streamType);
                    map.put("stream_id", channelList.get(i).streamId);
                    map.put("stream_icon", channelList.get(i).streamIcon);
                    map.put("epg_channel_id", channelList.get(i).epgChannelId);
                    map.put("added", channelList.get(i).added);
                    map.put("category_id", channelList.get(i).categoryId);
                    map.put("custom_sid", channelList.get(i).customSid);
                    map.put("tv_archive", channelList.get(i).tvArchive);
                    map.put("direct_source", channelList.get(i).directSource);
                    map.put("tv_archive_duration", channelList.get(i).tvArchiveDuration);
                    displayList.add(map);
                }
                channelsJson = new JSONArray(displayList);
            } else if (categoryIds[categoryIndex].equals("99998")) {
                recentList = Methods.getRecentSearches(activity);
                // Empty recent searches give an empty list and JSON array instead of keeping the
                // previous category's rows.
                if (recentList.size() > 0) {
                    displayList = recentList;
                    channelsJson = new JSONArray(displayList);
                } else {
                    displayList = null;
                    displayList = new ArrayList<>();
                    channelsJson = null;
                    channelsJson = new JSONArray();
                }
            } else {
                channelList.clear();
                channelList = resumeDb.getChannels("all", categoryIds[categoryIndex], categoryMode);
                displayList = new ArrayList<>();
                for (int i = 0; i < channelList.size(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("num", channelList.get(i).num);
                    map.put("name", channelList.get(i).name);
                    map.put("stream_type", channelList.get(i).streamType);
                    map.put("stream_id", channelList.get(i).streamId);
                    map.put("stream_icon", channelList.get(i).streamIcon);
                    map.put("epg_channel_id", channelList.get(i).epgChannelId);
                    map.put("added", channelList.get(i).added);
                    map.put("category_id", channelList.get(i).categoryId);
                    map.put("custom_sid", channelList.get(i).customSid);
                    map.put("tv_archive", channelList.get(i).tvArchive);
                    map.put("direct_source", channelList.get(i).directSource);
                    map.put("tv_archive_duration", channelList.get(i).tvArchiveDuration);
                    displayList.add(map);
                }
                channelsJson = new JSONArray(displayList);
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
            super.onPostExecute(result);
            catNameView.setText(categoryNames[categoryIndex]);
            if (!SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("VOD")) {
                ChannelAdapter channelAdapter = new ChannelAdapter(PlayStreamEPGActivity.this, displayList);
                channelListView.setAdapter(channelAdapter);
                channelListView.setOnItemLongClickListener(new ChannelLongClickListener(PlayStreamEPGActivity.this));
                channelListView.setOnItemClickListener(new ChannelClickListener(PlayStreamEPGActivity.this, 0));
                channelListView.setOnItemSelectedListener(new ChannelSelectedListener(PlayStreamEPGActivity.this));
            }
            try {
                // position comes from the playing channel, so when the new category is shorter the
                // lookup throws and the old iconUrl stays.
                iconUrl = channelsJson.getJSONObject(position).getString("stream_icon");
            } catch (JSONException ignored) {
            }
            if (firstLoad) {
                firstLoad = false;
                lastChannelName = channelName;
            }
            // streamId, not the list selection, picks the EPG, so the guide stays on the playing
            // channel while browsing categories.
            if (!SettingsProvider.get().getString("ORT_WHICH_PANEL", "xtreamcodes").equals("xtreamcodes")
                    && !SettingsProvider.get().getString("ORT_WHICH_PANEL", "xtreamcodes").equals("otr")) {
                if (SettingsProvider.get().getString("ORT_WHICH_PANEL", "xtreamcodes").equals("ezserver")) {
                    refreshChannelList();
                    loadEpgFromServer();
                }
            } else if (SettingsProvider.get().getInt("ORT_PROCESS_STATUS") == 0) {
                showEpgFromDb(resumeDb.getEpgChannelId(streamId), "no");
            }
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Single tap: live categories in EPG mode leave the list or, full screen, show the control
     * bar; without EPG mode a tap toggles the list; VOD and series behave like EPG mode. onDown
     * returns true so GestureDetector keeps tracking and can confirm the tap; the other gestures
     * are consumed without action.
     */
    public final class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onSingleTapConfirmed(MotionEvent event) {
            if (!SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("VOD")
                    && !SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("SERIES")) {
                if (SettingsProvider.get().getString("ORT_LIVE_TV_EPG_MODE", "yes").equals("yes")) {
                    if (viewMode.equals("1")) {
                        enterFullscreen();
                    } else {
                        showMediaControlBar();
                    }
                } else {
                    enterFullscreen();
                }
            } else if (viewMode.equals("1")) {
                enterFullscreen();
            } else {
                showMediaControlBar();
            }
            return true;
        }

        @Override
        public final boolean onDoubleTap(MotionEvent event) {
            return true;
        }

        @Override
        public final boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public final void onLongPress(MotionEvent event) {}

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }
    }
}
