// Stand-in for libVLC's LibVLC instance: libVLC's Android build is native code and cannot load
// on this JVM; this keeps the options it is given and reports them back, starting no engine.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine instance that media and players are created from; keeps its command-line options.
 */
public class LibVLC {
    public final Context context;
    private final ArrayList<String> options;
    private boolean released;

    public LibVLC(Context context, ArrayList<String> options) {
        this.context = context;
        this.options = options;
    }

    public List<String> getOptions() {
        return options;
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
