// Stand-in for libVLC's MediaPlayer: libVLC's Android build is native code and cannot load on
// this JVM; this keeps what it is told and reports it back, decoding nothing. A stream's length
// and tracks are those given to setStreamInfo for its uri by the start or a test.
package org.videolan.libvlc;

import android.os.SystemClock;
import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.IVLCVout;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays a Media: keeps its state (volume, aspect, scale, tracks, time) and tells the listener
 * when it plays, pauses and stops. Time runs on SystemClock.uptimeMillis while playing.
 */
public class MediaPlayer {
    /** A track of a stream: its id and display name. */
    public static class TrackDescription {
        public final int id;
        public final String name;

        public TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** Receives the player's events, on the calling thread. */
    public interface EventListener {
        void onEvent(Event event);
    }

    /** A player event; type is one of the constants. */
    public static class Event {
        public static final int Opening = 1;
        public static final int Buffering = 2;
        public static final int Playing = 3;
        public static final int Paused = 4;
        public static final int Stopped = 5;
        public static final int EndReached = 6;
        public static final int EncounteredError = 7;
        public static final int TimeChanged = 8;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    private static final TrackDescription[] NO_TRACKS = new TrackDescription[0];
    private static final Map<String, Object[]> streams = new HashMap<>();

    /** Sets what a stream holds: its length in ms and its audio, video and subtitle tracks. */
    public static void setStreamInfo(String uri, long lengthMs, TrackDescription[] audio,
                                     TrackDescription[] video, TrackDescription[] spu) {
        streams.put(uri, new Object[] {lengthMs, audio, video, spu});
    }

    public final LibVLC libVLC;
    private final Vout vout = new Vout();
    private Media media;
    private EventListener listener;
    private boolean playing;
    private boolean released;
    private boolean digitalAudio;
    private int volume = 100;
    private String aspectRatio;
    private float scale;
    private long length;
    private long position;
    private long startedAt;
    private TrackDescription[] audioTracks = NO_TRACKS;
    private TrackDescription[] videoTracks = NO_TRACKS;
    private TrackDescription[] spuTracks = NO_TRACKS;
    private int audioTrack = -1;
    private int videoTrack = -1;
    private int spuTrack = -1;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public void setAudioDigitalOutputEnabled(boolean enabled) {
        digitalAudio = enabled;
    }

    public boolean isAudioDigitalOutputEnabled() {
        return digitalAudio;
    }

    /** Sets the media and loads its length and tracks from setStreamInfo (none when unknown). */
    public void setMedia(Media media) {
        this.media = media;
        // libVLC reads length and tracks from the stream; here they come only from setStreamInfo
        // for the exact uri string, else 0 and none.
        Object[] info = streams.get(String.valueOf(media.getUri()));
        length = info == null ? 0L : (Long) info[0];
        audioTracks = info == null || info[1] == null ? NO_TRACKS : (TrackDescription[]) info[1];
        videoTracks = info == null || info[2] == null ? NO_TRACKS : (TrackDescription[]) info[2];
        spuTracks = info == null || info[3] == null ? NO_TRACKS : (TrackDescription[]) info[3];
        audioTrack = audioTracks.length > 0 ? audioTracks[0].id : -1;
        videoTrack = videoTracks.length > 0 ? videoTracks[0].id : -1;
        spuTrack = -1;
        position = 0L;
    }

    public Media getMedia() {
        return media;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Only Playing, Paused and Stopped are ever fired; libVLC also sends EndReached, TimeChanged
     * and others, which never come here.
     */
    private void fire(int type) {
        if (listener != null) {
            listener.onEvent(new Event(type));
        }
    }

    public void play() {
        startedAt = SystemClock.uptimeMillis();
        playing = true;
        fire(Event.Playing);
    }

    public void pause() {
        position = getTime();
        playing = false;
        fire(Event.Paused);
    }

    public void stop() {
        playing = false;
        position = 0L;
        fire(Event.Stopped);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        playing = false;
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    public int getVolume() {
        return volume;
    }

    /** Sets the volume (0 to 100, more amplifies); returns 0 as the real call does on success. */
    public int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    /** The position in ms; while playing it advances with uptime, up to the length when known. */
    public long getTime() {
        if (!playing) {
            return position;
        }
        // Time is uptime, not decoding: setTime(60000) then 2000 ms playing reads 62000, capped at
        // a known length.
        long time = position + SystemClock.uptimeMillis() - startedAt;
        return length > 0 && time > length ? length : time;
    }

    public void setTime(long time) {
        position = time;
        startedAt = SystemClock.uptimeMillis();
    }

    public long getLength() {
        return length;
    }

    public void setAspectRatio(String aspect) {
        aspectRatio = aspect;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public int getSpuTracksCount() {
        return spuTracks.length;
    }

    public TrackDescription[] getSpuTracks() {
        return spuTracks;
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setSpuTrack(int id) {
        spuTrack = id;
        return true;
    }

    public TrackDescription[] getAudioTracks() {
        return audioTracks;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public boolean setAudioTrack(int id) {
        audioTrack = id;
        return true;
    }

    public TrackDescription[] getVideoTracks() {
        return videoTracks;
    }

    public int getVideoTrack() {
        return videoTrack;
    }

    public boolean setVideoTrack(int id) {
        videoTrack = id;
        return true;
    }

    /** The video output: keeps the view and window size. */
    private static class Vout implements IVLCVout {
        private int width;
        private int height;
        private SurfaceView view;
        private boolean attached;

        @Override
        public void setWindowSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void setVideoView(SurfaceView view) {
            this.view = view;
        }

        @Override
        public void attachViews() {
            attached = true;
        }

        @Override
        public void detachViews() {
            attached = false;
        }

        @Override
        public int getWindowWidth() {
            return width;
        }

        @Override
        public int getWindowHeight() {
            return height;
        }

        @Override
        public SurfaceView getVideoView() {
            return view;
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }
    }
}
