/*
 * Static checks of which audio outputs are present, each fetching AudioManager anew and answering
 * false if the service is missing. On API 23 and later they scan the current output devices for
 * matching types. Earlier versions have no device list, so they read AudioManager's routing flags
 * instead.
 */
package com.app.voipengine;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

/**
 * Which audio outputs are attached.
 */
public class Util {

    public static boolean isBluetoothOutput(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                int type = device.getType();
                // Both SCO and A2DP count, so a media-only Bluetooth device also makes this true.
                if (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    return true;
                }
            }
            return false;
        }
        // These flags tell whether audio is currently routed that way, not merely whether a device
        // is attached.
        return audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn();
    }

    public static boolean isWiredHeadsetOutput(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                int type = device.getType();
                // Headsets with a microphone and plain headphones both count.
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    return true;
                }
            }
            return false;
        }
        return audioManager.isWiredHeadsetOn();
    }
}
