package com.app.voipengine;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * Class for managing call sound operations using {@link MediaPlayer}
 * */
public interface CallSoundManager {

    void playIncomingSound();

    void playOutgoingVoiceSound();

    void playOutgoingVideoSound();

    void playEndVoiceSound();

    void playEndVoiceSound(Runnable endRunnable);

    void playEndVideoSound();

    void playEndVideoSound(Runnable endRunnable);

    /**
     * Stops the current playing sound
     * @see #stopSound(boolean)
     * */
    void stopSound();

    /**
     * Stops the current playing sound and releases the player
     *
     * @param shouldReset not used by the default implementation
     * */
    void stopSound(boolean shouldReset);

    /**
     * Default implementation of {@link CallSoundManager} interface using {@link MediaPlayer}
     * */
    class CallSoundManagerImpl implements CallSoundManager {

        private static final String TAG = "CallSoundManager";

        private MediaPlayer mMediaPlayer;
        private final Context mContext;
        private final Uri mIncomingCallSoundUri;
        private final Uri mOutgoingCallSoundUri;
        private final Uri mEndingCallSoundUri;

        /**
         * @param context used to build the resource uris and to set the media player data source
         * @param defaultIncomingCallSoundRes resource id of raw file to play for an incoming call
         * @param defaultOutgoingCallSoundRes resource id of raw file to play before the call
         * @param defaultEndingCallSoundRes resource id of raw file to play in the end of call
         * */
        public CallSoundManagerImpl(Context context, int defaultIncomingCallSoundRes, int defaultOutgoingCallSoundRes, int defaultEndingCallSoundRes) {
            mContext = context;

            mIncomingCallSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                                                      + context.getPackageName() + File.separator + defaultIncomingCallSoundRes);

            mOutgoingCallSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                                                      + context.getPackageName() + File.separator + defaultOutgoingCallSoundRes);

            mEndingCallSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                                                    + context.getPackageName() + File.separator + defaultEndingCallSoundRes);

            mMediaPlayer = new MediaPlayer();
        }

        @Override
        public void playIncomingSound() {
            // Loops until stopSound or another play call replaces it.
            playSound(mIncomingCallSoundUri, true, AudioManager.STREAM_VOICE_CALL);
        }

        @Override
        public void playOutgoingVoiceSound() {
            playSound(mOutgoingCallSoundUri, true, AudioManager.STREAM_VOICE_CALL);
        }

        @Override
        public void playOutgoingVideoSound() {
            // Unlike the voice variant, the outgoing video sound plays once instead of looping.
            playSound(mOutgoingCallSoundUri, false, AudioManager.STREAM_VOICE_CALL);
        }

        @Override
        public void playEndVideoSound(final Runnable endRunnable) {
            playSound(mEndingCallSoundUri, false, AudioManager.STREAM_VOICE_CALL, endRunnable);
        }

        @Override
        public void playEndVoiceSound(final Runnable endRunnable) {
            playSound(mEndingCallSoundUri, false, AudioManager.STREAM_VOICE_CALL, endRunnable);
        }

        @Override
        public void playEndVoiceSound() {
            playEndVoiceSound(null);
        }

        @Override
        public void playEndVideoSound() {
            playEndVideoSound(null);
        }

        @Override
        public void stopSound() {
            stopSound(false);
        }

        @Override
        public void stopSound(boolean shouldReset) {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }

                // stop throws on a player that never played (idle) or failed to load its source.
                try {
                    mMediaPlayer.stop();
                } catch (IllegalStateException ignored) {
                }
                mMediaPlayer.reset();
                mMediaPlayer.release();

                // A released player cannot be reused, so the field is cleared; the next playSound
                // then creates a new player, and a second stopSound does nothing.
                mMediaPlayer = null;
            }
        }

        private void playSound(Uri uri, boolean isLooping, int streamType) {
            playSound(uri, isLooping, streamType, null);
        }

        private void playSound(Uri uri, boolean isLooping, int streamType, final Runnable endRunnable) {
            try {
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        mMediaPlayer.stop();
                    }

                    // Reset returns the player to the idle state, the only state in which
                    // setDataSource may be called again; a fresh player after stopSound is already
                    // idle.
                    mMediaPlayer.reset();
                } else {
                    mMediaPlayer = new MediaPlayer();
                }

                mMediaPlayer.setAudioStreamType(streamType);
                mMediaPlayer.setDataSource(mContext, uri);
                mMediaPlayer.setLooping(isLooping);

                // Prepares synchronously, so the calling thread blocks until the sound is loaded.
                mMediaPlayer.prepare();
                mMediaPlayer.start();

                // A looping player never completes, so endRunnable is only attached to one-shot
                // sounds; otherwise any earlier listener is cleared.
                if (!isLooping && endRunnable != null) {
                    mMediaPlayer.setOnCompletionListener(mp -> endRunnable.run());
                } else {
                    mMediaPlayer.setOnCompletionListener(null);
                }
            } catch (IllegalArgumentException | IllegalStateException | SecurityException | IOException e) {
                VoIPLog.e("Can not play ringing");
                e.printStackTrace();
                if (endRunnable != null) {
                    endRunnable.run();
                }
            }
        }
    }
}
