// Stand-in for ExoPlayer's StyledPlayerView: the exoplayer-ui module needs androidx.core's
// resources, which the aapt available here (API 29) cannot compile; this view renders the
// player's video into a child SurfaceView and keeps its resize mode and controller flag,
// drawing no controls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

import java.util.Collections;
import java.util.List;

/**
 * A frame that shows a player's video in a SurfaceView and hosts ad overlays.
 */
public class StyledPlayerView extends FrameLayout implements AdViewProvider {
    public final SurfaceView surfaceView;
    private Player player;
    private int resizeMode;
    private boolean useController = true;

    public StyledPlayerView(Context context) {
        this(context, null);
    }

    public StyledPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Moves the video output from the old player (if any) to the new one. */
    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.clearVideoSurfaceView(surfaceView);
        }
        this.player = player;
        if (player != null) {
            player.setVideoSurfaceView(surfaceView);
        }
    }

    public Player getPlayer() {
        return player;
    }

    public void setResizeMode(int resizeMode) {
        // Only stored here; the real view applies it to its content frame, while this surface
        // always fills the view.
        this.resizeMode = resizeMode;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public boolean getUseController() {
        return useController;
    }

    @Override
    public ViewGroup getAdViewGroup() {
        return this;
    }

    @Override
    public List<AdOverlayInfo> getAdOverlayInfos() {
        return Collections.emptyList();
    }
}
