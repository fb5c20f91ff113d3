/*
 * Handles two control-bar buttons, chosen by which. One cycles the video resize mode through five
 * values and stores it per player; the other opens the track picker. The static track picker
 * branches on the player setting. For ExoPlayer it refreshes track parameters, tags the buttons
 * with renderer indexes and opens the custom selection dialog. For VLC it builds a single-choice
 * list from the player's track descriptions and applies the chosen track's id.
 */
package playerui;

import android.app.AlertDialog;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.synolix.iptvthebest.PlayStreamEPGActivity;
import com.synolix.iptvthebest.exo.CustomTrackSelectionView;

import org.videolan.libvlc.MediaPlayer;

import settings.SettingsProvider;

/**
 * Control bar buttons: 0 (zoom) cycles the resize mode and stores it, 1 (audio) lets the user
 * pick the audio track. Also holds the audio/video track picker shared with
 * {@link ControlClickListener}.
 */
public class PlayerButtonClickListener implements View.OnClickListener {
    /** ExoPlayer resize modes 0-4, as the zoom toast names them. */
    public static final String[] EXO_MODES = {"FIT", "FIXED WIDTH", "FIXED HEIGHT", "FILL", "ZOOM"};

    public final PlayStreamEPGActivity activity;
    public final int which;

    public PlayerButtonClickListener(PlayStreamEPGActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onClick(View view) {
        activity.resetHideTimer();
        if (which == 1) {
            showTrackDialog(activity, false);
            return;
        }
        String player = SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO");
        // The mode wraps through 0 to 4; for example 4 + 1 becomes 0, the first entry of
        // EXO_MODES.
        activity.resizeMode = (activity.resizeMode + 1) % 5;
        if (player.equals("EXO")) {
            activity.exoPlayerView.setResizeMode(activity.resizeMode);
            // EXO_MODES is indexed by the same value, so its length has to stay five to match the
            // modulus.
            Toast.makeText(activity, "ZOOM: " + EXO_MODES[activity.resizeMode], Toast.LENGTH_SHORT).show();
            // commit writes synchronously, so the new mode is stored as a string before the click
            // returns.
            activity.prefsEditor.putString("video_resize_exo", String.valueOf(activity.resizeMode)).commit();
        } else if (player.equals("VLC")) {
            activity.applyVlcAspect(false);
            // The same counter is stored under a VLC-specific key, so each player keeps its own
            // saved zoom.
            activity.prefsEditor.putString("video_resize_vlc", String.valueOf(activity.resizeMode)).commit();
        }
    }

    /**
     * Track picker of the current player for audio or video. ExoPlayer: the renderer index that
     * tagRendererIndexes() put on the button opens a CustomTrackSelectionView. VLC: a single-choice
     * list of the player's tracks with the current one checked.
     */
    public static void showTrackDialog(PlayStreamEPGActivity activity, boolean video) {
        String kind = video ? "Video" : "Audio";
        String player = SettingsProvider.get().getString("ORT_WHICH_PLAYER", "EXO");
        if (player.equals("EXO")) {
            if (activity.exoPlayerMain == null) {
                return;
            }
            // These two calls have to run before getTag, because the renderer index is read from
            // the button tag that tagRendererIndexes sets.
            activity.updateTrackParameters();
            activity.tagRendererIndexes();
            Object rendererIndex = (video ? activity.videoButton : activity.audioButton).getTag();
            // A null tag means no renderer of this kind was tagged, so a notice is shown instead
            // of the dialog.
            if (rendererIndex == null) {
                activity.showNoticeDialog("No " + kind + " Tracks Available.");
                return;
            }
            Pair<AlertDialog, CustomTrackSelectionView> dialog = CustomTrackSelectionView.getDialog(activity,
                    "Choose " + kind + " Track", activity.trackSelector, (Integer) rendererIndex);
            dialog.second.setShowDisableOption(false);
            // Adaptive selection is allowed for video only; the audio picker offers single tracks.
            dialog.second.setAllowAdaptiveSelections(video);
            dialog.first.show();
        } else if (player.equals("VLC")) {
            MediaPlayer vlc = activity.vlcPlayer;
            MediaPlayer.TrackDescription[] tracks = video ? vlc.getVideoTracks() : vlc.getAudioTracks();
            if (tracks == null || tracks.length == 0) {
                activity.showNoticeDialog("No " + kind + " Tracks Available.");
                return;
            }
            int current = video ? vlc.getVideoTrack() : vlc.getAudioTrack();
            String[] names = new String[tracks.length];
            // Row 0 is checked when no track id matches. For example, tracks with ids 3 and 5 and
            // a current id of 5 check row 1.
            int checked = 0;
            for (int i = 0; i < tracks.length; i++) {
                names[i] = tracks[i].name;
                if (tracks[i].id == current) {
                    checked = i;
                }
            }
            new AlertDialog.Builder(activity)
                    .setTitle("Choose " + kind + " Track")
                    .setSingleChoiceItems(names, checked, (dialog, row) -> {
                        if (video) {
                            // The chosen row is mapped back through tracks to the track's id,
                            // because names and tracks share the same order.
                            vlc.setVideoTrack(tracks[row].id);
                        } else {
                            vlc.setAudioTrack(tracks[row].id);
                        }
                        // Picking a row applies it and closes the list; CLOSE dismisses it without
                        // a change.
                        dialog.dismiss();
                    })
                    .setNegativeButton("CLOSE", null)
                    .create()
                    .show();
        }
    }
}
