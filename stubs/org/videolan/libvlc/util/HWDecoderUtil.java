// Stand-in for libVLC's HWDecoderUtil: libVLC's Android build is native code and cannot load on
// this JVM; this answers the audio output question with the AudioTrack output.
package org.videolan.libvlc.util;

/**
 * Tells which audio output suits the device.
 */
public class HWDecoderUtil {
    public enum AudioOutput { OPENSLES, AUDIOTRACK, ALL }

    /**
     * Always AUDIOTRACK; device never checked.
     */
    public static AudioOutput getAudioOutputFromDevice() {
        return AudioOutput.AUDIOTRACK;
    }
}
