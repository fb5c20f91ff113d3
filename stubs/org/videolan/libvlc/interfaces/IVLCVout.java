// Stand-in for libVLC's video output interface: libVLC's Android build is native code and cannot
// load on this JVM; the stand-in output keeps the view and window size it is given, drawing nothing.
package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;

/**
 * The video output of a player: the view it draws into and the window size it scales to.
 */
public interface IVLCVout {
    void setWindowSize(int width, int height);

    void setVideoView(SurfaceView view);

    void attachViews();

    void detachViews();

    /** The size last given to setWindowSize (0 before any). */
    int getWindowWidth();

    int getWindowHeight();

    SurfaceView getVideoView();

    boolean areViewsAttached();
}
