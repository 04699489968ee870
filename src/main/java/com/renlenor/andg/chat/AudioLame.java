/*
 * Exposes a native MP3 encoder: init sets sample rates, channels, bitrate and quality, encode
 * turns PCM samples into bytes, flush drains output.
 */
package com.renlenor.andg.chat;

public class AudioLame {

    /**
     * Passes quality 7 when the caller gives none.
     */
    public static void init(int in_samplerate, int in_channel_num, int out_samplerate, int out_bitrate) {
        init(in_samplerate, in_channel_num, out_samplerate, out_bitrate, 7);
    }
    public static native void init(int in_samplerate, int in_channel_num, int out_samplerate, int out_bitrate, int quality);
    public static native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);
    public static native int flush(byte[] mp3buf);
    public static native void close();
}
