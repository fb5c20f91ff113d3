// Stand-in for libVLC's Media: libVLC's Android build is native code and cannot load on this
// JVM; this keeps the uri, options and decoder choice it is given and reports them back,
// opening nothing.
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A media item to play: its uri, its per-media options and whether hardware decoding is asked for.
 */
public class Media {
    public final LibVLC libVLC;
    private final Uri uri;
    private final List<String> options = new ArrayList<>();
    private boolean hwDecoderEnabled = true;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    public void addOption(String option) {
        options.add(option);
    }

    public List<String> getOptions() {
        return options;
    }

    public Uri getUri() {
        return uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        // force is ignored here, unlike libVLC's version.
        hwDecoderEnabled = enabled;
    }

    public boolean isHWDecoderEnabled() {
        return hwDecoderEnabled;
    }
}
