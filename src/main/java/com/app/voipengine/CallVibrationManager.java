package com.app.voipengine;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Vibration while an incoming call rings.
 */
public interface CallVibrationManager {

    /**
     * Starts vibrating in a repeating pattern until stop.
     */
    void vibrate();

    void stop();

    /**
     * Default implementation using the device {@link Vibrator}.
     */
    class CallVibrationManagerImpl implements CallVibrationManager {

        /** Off 0 ms, on 1 s, off 1 s; repeated from the start. */
        private static final long[] PATTERN = {0, 1000, 1000};

        private final Vibrator vibrator;

        public CallVibrationManagerImpl(Context context) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        @Override
        public void vibrate() {
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }
            // Cancel first, so a second vibrate does not stack a second pattern.
            vibrator.cancel();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(PATTERN, 0));
            } else {
                vibrator.vibrate(PATTERN, 0);
            }
        }

        @Override
        public void stop() {
            if (vibrator != null) {
                vibrator.cancel();
            }
        }
    }
}
