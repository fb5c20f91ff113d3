/*
 * Runs on the activity's control handler, either once as a channel-list refresh or as a repeating
 * playback poll. The poll reads position, duration and playing state from whichever player
 * ORT_WHICH_PLAYER names, keeping zeros when that player is absent, and reposts itself every
 * second. With a known duration it updates the seek bar and labels, raises the next-episode prompt
 * once, and counts playing ticks toward a mid-roll ad.
 */
package playerui;

import android.view.View;

import com.synolix.iptvthebest.PlayStreamEPGActivity;
import com.synolix.iptvthebest.SeriesActivity;
import com.synolix.iptvthebest.util.Config;

import java.util.Locale;

import settings.SettingsProvider;

/**
 * 1: refocuses the channel list after channel hopping. 0: the once-a-second playback check of VOD
 * and SERIES: seek bar and time labels, the next-episode prompt in an episode's last 120 s, and
 * with ads enabled a mid-roll every vodMaxRetries / seriesMaxRetries minutes of playback.
 */
public class EpgTask implements Runnable {
    public final PlayStreamEPGActivity activity;
    public final int which;

    public EpgTask(PlayStreamEPGActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void run() {
        if (which == 1) {
            activity.refreshChannelList();
            return;
        }
        String player = SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO");
        long position = 0;
        long duration = 0;
        boolean playing = false;
        if (player.equals("EXO") && activity.exoPlayerMain != null) {
            position = activity.exoPlayerMain.getCurrentPosition();
            duration = activity.exoPlayerMain.getDuration();
            playing = activity.exoPlayerMain.isPlaying();
        } else if (player.equals("VLC") && activity.vlcPlayer != null) {
            position = activity.vlcPlayer.getTime();
            duration = activity.vlcPlayer.getLength();
            playing = activity.vlcPlayer.isPlaying();
        }
        // An unknown duration (C.TIME_UNSET is negative) skips this round.
        if (duration > 0) {
            update(player, position, duration, playing);
        }
        // The repost happens even when no player exists or the duration is unknown, so the poll
        // keeps going until the handler's callbacks are removed.
        activity.controlHandler.postDelayed(this, 1000L);
    }

    private void update(String player, long position, long duration, boolean playing) {
        boolean series = SettingsProvider.get().getString("ORT_WHICH_CAT", "TV").equals("SERIES");
        // The seek bar works in whole seconds; for example 5,400,000 ms gives a max of 5400.
        activity.seekbarVideo.setMax((int) (duration / 1000));
        activity.seekbarVideo.setProgress((int) (position / 1000));
        activity.startTimeView.setText(clock(position));
        activity.endTimeView.setText(clock(duration));
        // nextEpisodePromptShown makes the prompt appear once. For example, with 3 episodes and
        // episodePosition 2, 3 < 3 fails, so the last episode gets no prompt.
        if (series && duration - position < 120000L && !activity.nextEpisodePromptShown
                && SeriesActivity.episodePosition + 1 < SeriesActivity.episodes.length()) {
            activity.nextEpisodeLayout.setVisibility(View.VISIBLE);
            activity.nextEpisodePromptShown = true;
            activity.nextEpisodeButton.requestFocus();
        }
        if (Config.adsEnabled && playing && !activity.adStarted) {
            // One count per poll tick while playing, which is about one per second of playback;
            // paused time and time once an ad has started add nothing.
            activity.adCount++;
            // Retries are in minutes times 60 ticks; for example, seriesMaxRetries 10 gives a
            // threshold of 600 ticks, about ten minutes.
            if (activity.adCount >= (series ? activity.seriesMaxRetries : activity.vodMaxRetries) * 60) {
                activity.adCount = 0;
                if (player.equals("EXO")) {
                    activity.showAdExoPlayer();
                } else {
                    activity.showAdVlc(false);
                }
            }
        }
    }

    /** Milliseconds as H:MM:SS. */
    public static String clock(long ms) {
        // Integer division drops the milliseconds; for example 3,725,900 ms gives 3725 s, shown as
        // 1:02:05.
        long s = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
