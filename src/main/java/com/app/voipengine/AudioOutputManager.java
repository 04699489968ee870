/*
 * Routes call audio between earpiece, speakerphone, wired headphones and Bluetooth SCO, reacting
 * to audio-focus changes, headset plug broadcasts and Bluetooth headset and SCO broadcasts. The
 * route currently in use is held in audioOutputType, while AudioState remembers the preferred
 * route and mode, the muted volume and the last focus code, so that each interruption can be
 * undone. The inner BluetoothManager owns the adapter, the headset profile proxy and both
 * Bluetooth receivers, and it writes the outer route through setOutputType. The host drives init,
 * start or resume, pause or stop, and destroy, and receivers fire only while registered;
 * OnEventListener is told of each change.
 */
package com.app.voipengine;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.opentok.android.BaseAudioDevice;
import com.opentok.android.BaseAudioDevice.BluetoothState;

import java.util.List;

public class AudioOutputManager {
    public static final String TAG = AudioOutputManager.class.getSimpleName();
    /**
     * Extra of the ACTION_HEADSET_PLUG broadcast: 1 means plugged in, 0 unplugged.
     */
    private static final String HEADSET_PLUG_STATE_KEY = "state";
    private final Context context;
    private final AudioState audioState;
    private final AudioManager audioManager;
    private final BluetoothManager bluetoothManager;
    /**
     * The route this class last chose, not a live query of the system; it is written by the focus,
     * headset and SCO handlers and by setOutputMode.
     */
    private AudioOutputManager.OutputType audioOutputType;
    private AudioOutputManager.OnEventListener eventListener;
    /**
     * Listener for audio focus changes
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = focusChange -> {
        Log.d(TAG, "AudioManager.OnAudioFocusChangeListener.onAudioFocusChange(" +
                focusChange + ")");
        // Only the duck and gain cases change audio; the other cases only log, but every case
        // falls through to the bookkeeping after the switch.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_NONE:
                Log.d(TAG, "AudioManager.OnAudioFocusChangeListener.onAudioFocusChange(" +
                        focusChange + "): AudioManager.AUDIOFOCUS_NONE");
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d(TAG, "AudioManager.OnAudioFocusChangeListener.onAudioFocusChange(" +
                        focusChange + "): "
                        + "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");


                // Store the current property so that we can restore it when gain focus happens.
                AudioOutputManager.this.audioState.setLastStreamVolume(AudioOutputManager.this.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

                // Ducking is done by muting the voice-call stream fully; flags 0 means no volume
                // UI is shown.
                AudioOutputManager.this.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d(TAG, "AudioManager.OnAudioFocusChangeListener.onAudioFocusChange(" +
                        focusChange + "): "
                        + "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d(TAG, "AudioManager.OnAudioFocusChangeListener.onAudioFocusChange(" +
                        focusChange + "): AudioManager.AUDIOFOCUS_LOSS");
                break;

            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d(TAG, "AudioManager.OnAudioFocusChangeListener.onAudioFocusChange(" +
                        focusChange + "): ");

                // Get the last know audio focus state
                int lastKnownAudioFocusState = AudioOutputManager.this.audioState.getLastKnownFocusState();

                // lastKnownFocusState still holds the previous event here, because it is
                // overwritten only after this switch; e.g. CAN_DUCK (-3) then GAIN (1) reads -3
                // and restores the saved volume.
                switch (lastKnownAudioFocusState) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

                        // Restore the volume property
                        int streamVolume = AudioOutputManager.this.audioState.getLastStreamVolume();
                        AudioOutputManager.this.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                                streamVolume, 0);
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS:
                        break;

                    default:
                        Log.d(TAG, "focusChange = " + focusChange);
                        break;
                }
                // Check if any bluetooth device connected, then connect it.
                setOutputType(AudioOutputManager.this.audioState.getLastOutputType());
                AudioOutputManager.this.bluetoothManager.connectBluetooth();
                AudioOutputManager.this.bluetoothManager.forceInvokeConnectBluetooth();

                break;

            default:
                Log.d(TAG, "AudioManager.OnAudioFocusChangeListener.onAudioFocusChange(" +
                        focusChange + "): default");
        }
        // Runs for every focus code, so the route and the focus code compared at the next gain
        // reflect this event.
        AudioOutputManager.this.audioState.setLastOutputType(getOutputType());
        AudioOutputManager.this.audioState.setLastKnownFocusState(focusChange);
        if (eventListener != null)
            eventListener.onAudioFocusChange(focusChange);
    };

    /**
     * Listener's used for headset receiver states
     */
    private boolean isHeadsetReceiverRegistered;
    private final BroadcastReceiver headsetBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering for ACTION_HEADSET_PLUG delivers the last sticky broadcast at once;
            // skipping it keeps registration itself from rerouting audio on old state.
            if (!isInitialStickyBroadcast()) {
                Log.d(TAG, "headsetBroadcastReceiver.onReceive()");
                String action = intent.getAction();
                if (Intent.ACTION_HEADSET_PLUG.equals(action)) {

                    int state = intent.getIntExtra(HEADSET_PLUG_STATE_KEY, 0);
                    // A missing extra reads as 0 and is handled as an unplug.
                    boolean hasDevice = state == 1;
                    if (hasDevice) {
                        Log.d(TAG, "headsetBroadcastReceiver.onReceive():  Headphones connected");
                        // Saves the route in use before plugging so unplugging can return to it;
                        // e.g. SPEAKER_PHONE, plug, then unplug turns the speakerphone back on.
                        audioState.setLastOutputType(getOutputType());
                        setOutputType(AudioOutputManager.OutputType.HEAD_PHONES);
                        audioManager.setSpeakerphoneOn(false);
                        audioManager.setBluetoothScoOn(false);
                    } else {
                        Log.d(TAG, "headsetBroadcastReceiver.onReceive():  Headphones disconnected");
                        // Only acts when headphones were the route; if the remembered route is
                        // HEAD_PHONES, or BLUETOOTH without a connected SCO state, no inner branch
                        // matches and the route stays HEAD_PHONES.
                        if (getOutputType() == AudioOutputManager.OutputType.HEAD_PHONES) {

                            if (audioState.getLastOutputType() == AudioOutputManager.OutputType.BLUETOOTH
                                    && BluetoothState.Connected == bluetoothManager.bluetoothState) {
                                audioManager.setBluetoothScoOn(true);
                                bluetoothManager.startBluetoothSco();
                                setOutputType(AudioOutputManager.OutputType.BLUETOOTH);
                            } else {
                                if (audioState.getLastOutputType() == AudioOutputManager.OutputType.SPEAKER_PHONE) {
                                    setOutputType(AudioOutputManager.OutputType.SPEAKER_PHONE);
                                    audioManager.setSpeakerphoneOn(true);
                                }

                                if (audioState.getLastOutputType() == AudioOutputManager.OutputType.EAR_PIECE) {
                                    setOutputType(AudioOutputManager.OutputType.EAR_PIECE);
                                    audioManager.setSpeakerphoneOn(false);
                                }
                            }
                        }
                    }

                    // The listener hears both plug and unplug, even when the route did not change.
                    if (eventListener != null) {
                        eventListener.onHeadphoneConnectionStateChange(hasDevice);
                    }
                }
            }
        }
    };
    public AudioOutputManager(Context context) {
        this(context, OutputMode.HANDSET, OutputType.EAR_PIECE);
    }
    /**
     * Current and remembered routes start from the same value, so before any event they agree; the
     * no-arg form uses HANDSET and EAR_PIECE.
     */
    public AudioOutputManager(Context context, OutputMode outputMode, OutputType outputType) {
        this.context = context;
        this.audioOutputType = outputType;
        this.audioState = new AudioState(outputMode, outputType);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.bluetoothManager = new BluetoothManager();
    }

    public void setEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    private OutputType getOutputType() {
        return audioOutputType;
    }

    public AudioState getAudioState() {
        return audioState;
    }

    private void setOutputType(OutputType outputType) {
        audioOutputType = outputType;
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    /**
     * type is the stream type and duration the focus gain hint; the result is the AudioManager
     * request code, and every later focus change reaches the listener lambda above.
     */
    public int requestAudioFocus(int type, int duration) {
        return audioManager.requestAudioFocus(audioFocusChangeListener, type, duration);
    }

    /**
     * The same listener instance passed to requestAudioFocus is needed to abandon focus.
     */
    private int abandonAudioFocus() {
        return audioManager.abandonAudioFocus(audioFocusChangeListener);
    }

    public BluetoothState getBluetoothState() {
        return bluetoothManager.bluetoothState;
    }

    /**
     * Passes the current route so the speaker decision can depend on whether speakerphone is in
     * use.
     */
    public void pickSpeakerphoneState() {
        bluetoothManager.pickSpeakerphoneState(getOutputType());
    }

    // Helper method to determine if the device has BLUETOOTH permission granted
    private boolean hasBluetoothPermission() {
        // From Android 12 the headset proxy needs the runtime BLUETOOTH_CONNECT grant; older
        // versions need no runtime check, so they return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Some features may not be available unless the bluetooth permissions has been granted explicitly in the App settings.");
                return false;
            }
        }
        return true;
    }

    /**
     * The flag makes register and unregister idempotent; unregistering a receiver that is not
     * registered throws IllegalArgumentException, and pause, stop and destroy each unregister.
     */
    private void registerHeadsetReceiver() {
        Log.d(TAG, "registerHeadsetReceiver() called ... isHeadsetReceiverRegistered = " + isHeadsetReceiverRegistered);
        if (isHeadsetReceiverRegistered) {
            return;
        }
        IntentFilter headSetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(headsetBroadcastReceiver, headSetFilter);
        isHeadsetReceiverRegistered = true;
    }

    private void unregisterHeadsetReceiver() {
        Log.d(TAG, "unregisterHeadsetReceiver() called .. isHeadsetReceiverRegistered = " + isHeadsetReceiverRegistered);
        if (!isHeadsetReceiverRegistered) {
            return;
        }
        context.unregisterReceiver(headsetBroadcastReceiver);
        isHeadsetReceiverRegistered = false;
    }

    /**
     * Stores the requested mode and its preferred route, then picks the actual route by priority:
     * Bluetooth, then wired headset, then the request. E.g. SPEAKER_PHONE with a wired headset
     * stores SPEAKER_PHONE but routes to HEAD_PHONES, so a later unplug turns the speaker on.
     */
    public void setOutputMode(AudioOutputManager.OutputMode outputMode) {
        audioState.setLastOutputMode(outputMode);
        // The mapped value only chooses the branch below; any mode other than SPEAKER_PHONE counts
        // as Handset.
        BaseAudioDevice.OutputMode outputModeType = AudioOutputManager.OutputMode.SPEAKER_PHONE == outputMode
                ? BaseAudioDevice.OutputMode.SpeakerPhone
                : BaseAudioDevice.OutputMode.Handset;
        if (BaseAudioDevice.OutputMode.SpeakerPhone == outputModeType) {
            audioState.setLastOutputType(AudioOutputManager.OutputType.SPEAKER_PHONE);

            if (Util.isBluetoothOutput(context)) {
                audioManager.setSpeakerphoneOn(false);
                bluetoothManager.connectBluetooth();
                setOutputType(AudioOutputManager.OutputType.BLUETOOTH);
            } else {
                if (Util.isWiredHeadsetOutput(context)) {
                    audioManager.setSpeakerphoneOn(false);
                    setOutputType(AudioOutputManager.OutputType.HEAD_PHONES);

                } else {
                    setOutputType(AudioOutputManager.OutputType.SPEAKER_PHONE);
                    audioManager.setSpeakerphoneOn(true);
                    // SCO is stopped and its flag cleared so the voice stream reaches the speaker
                    // and not the headset.
                    bluetoothManager.stopBluetoothSco();
                    audioManager.setBluetoothScoOn(false);
                }
            }

        } else {
            audioState.setLastOutputType(AudioOutputManager.OutputType.EAR_PIECE);

            if (Util.isBluetoothOutput(context)) {
                audioManager.setSpeakerphoneOn(false);
                bluetoothManager.connectBluetooth();
                setOutputType(AudioOutputManager.OutputType.BLUETOOTH);
            } else {
                if (Util.isWiredHeadsetOutput(context)) {
                    // We are not using bluetooth
                    audioManager.setSpeakerphoneOn(false);
                    setOutputType(AudioOutputManager.OutputType.HEAD_PHONES);
                } else {
                    setOutputType(AudioOutputManager.OutputType.EAR_PIECE);
                    audioManager.setSpeakerphoneOn(false);
                    bluetoothManager.stopBluetoothSco();
                    audioManager.setBluetoothScoOn(false);
                }
            }
        }
    }

    /**
     * Starts from Disconnected; BluetoothManager registers its receivers and tries SCO only when
     * the device reports SCO usable off call.
     */
    public void init() {
        bluetoothManager.bluetoothState = BluetoothState.Disconnected;
        bluetoothManager.enableBluetoothEvents();
    }

    public void start() {
        bluetoothManager.registerBtReceiver();
        registerHeadsetReceiver();
    }

    /**
     * Turns the speaker back on only when no SCO link is marked connected, the caller reports a
     * camera, the preferred route is speakerphone and no wired headset is seen. Registration calls
     * are no-ops if already registered, then SCO and the proxy are restarted to find a connected
     * headset.
     */
    public void resume(boolean hasCamera) {
        if (bluetoothManager.bluetoothState == BluetoothState.Disconnected
                && hasCamera
                && audioState.getLastOutputType() == OutputType.SPEAKER_PHONE) {
            if (!Util.isWiredHeadsetOutput(context)) {
                Log.d(TAG, "onResume() - Set Speaker Phone ON True");
                audioManager.setSpeakerphoneOn(true);
            }
        }
        bluetoothManager.registerBtReceiver();
        registerHeadsetReceiver();
        bluetoothManager.connectBluetooth();
        bluetoothManager.forceInvokeConnectBluetooth();
    }

    public void stop() {
        unregisterHeadsetReceiver();
        bluetoothManager.unregisterBtReceiver();
    }

    public void pause() {
        // Saves the route in use before receivers go away, so resume and later restores see the
        // route at pause time; stop does not save it.
        audioState.setLastOutputType(getOutputType());
        bluetoothManager.unregisterBtReceiver();
        unregisterHeadsetReceiver();
    }

    /**
     * Bluetooth teardown runs first so its synthetic disconnect stops SCO before the speaker is
     * turned off and focus is released.
     */
    public void destroy() {
        bluetoothManager.disableBluetoothEvents();
        unregisterHeadsetReceiver();
        audioManager.setSpeakerphoneOn(false);
        abandonAudioFocus();
    }

    public enum OutputType {
        SPEAKER_PHONE,
        EAR_PIECE,
        HEAD_PHONES,
        BLUETOOTH,
    }

    public enum OutputMode {
        SPEAKER_PHONE,

        HANDSET,
    }

    /**
     * Remembered settings used to undo interruptions; the routes here are preferences and can
     * differ from the route in use.
     */
    static class AudioState {
        private OutputMode lastOutputMode;
        private OutputType lastOutputType;
        /**
         * Both ints start at 0; 0 equals AUDIOFOCUS_NONE, so the first gain takes the default
         * branch and restores no volume.
         */
        private int lastStreamVolume = 0;

        private int lastKnownFocusState = 0;

        AudioState(OutputMode previousOutputMode, OutputType previousAudioRoute) {
            this.lastOutputMode = previousOutputMode;
            this.lastOutputType = previousAudioRoute;
        }

        AudioState() {
            this(OutputMode.HANDSET, OutputType.EAR_PIECE);
        }

        int getLastStreamVolume() {
            return lastStreamVolume;
        }

        void setLastStreamVolume(int lastStreamVolume) {
            this.lastStreamVolume = lastStreamVolume;
        }

        int getLastKnownFocusState() {
            return lastKnownFocusState;
        }

        void setLastKnownFocusState(int lastKnownFocusState) {
            this.lastKnownFocusState = lastKnownFocusState;
        }

        OutputType getLastOutputType() {
            return lastOutputType;
        }

        void setLastOutputType(OutputType lastOutputType) {
            this.lastOutputType = lastOutputType;
        }
        public OutputMode getLastOutputMode() {
            return lastOutputMode;
        }
        public void setLastOutputMode(OutputMode lastOutputMode) {
            this.lastOutputMode = lastOutputMode;
        }
    }

    /**
     * Inner, non-static class so it can use the outer audioManager, context, audioState,
     * eventListener and setOutputType.
     */
    class BluetoothManager {
        /**
         * Milliseconds to wait after a headset connects before starting SCO.
         */
        private static final int DEFAULT_BLUETOOTH_SCO_START_DELAY = 2000;

        /**
         * Set to Connected only by the SCO connected broadcast; set to Disconnected by the SCO
         * disconnected broadcast, init and forceInvokeConnectBluetooth.
         */
        private BluetoothState bluetoothState;

        /**
         * Held by forceInvokeConnectBluetooth and pickSpeakerphoneState.
         */
        private final Object bluetoothLock = new Object();


        private final BluetoothAdapter bluetoothAdapter;
        private BluetoothProfile bluetoothProfile = null;


        /**
         * Listener's used for Bluetooth Events
         */
        private boolean isBluetoothHeadSetReceiverRegistered;
        private final BroadcastReceiver bluetoothBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isInitialStickyBroadcast()) {
                    String action = intent.getAction();
                    if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                        // A missing extra reads as -1, matches no case and does nothing.
                        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                        switch (state) {
                            case BluetoothHeadset.STATE_CONNECTED:
                                Log.d(TAG, "bluetoothBroadcastReceiver.onReceive(): BluetoothHeadset.STATE_CONNECTED");
                                // We delay the connection of the SCO
                                new Handler().postDelayed(() -> connectBluetooth(), DEFAULT_BLUETOOTH_SCO_START_DELAY);
                                break;

                            case BluetoothHeadset.STATE_CONNECTING:
                                // Do nothing.
                                break;

                            case BluetoothHeadset.STATE_DISCONNECTED:
                                Log.d(TAG, "bluetoothBroadcastReceiver.onReceive(): BluetoothHeadset.STATE_DISCONNECTED");
                                stopBluetoothSco();
                                audioManager.setBluetoothScoOn(false);
                                break;

                            case BluetoothHeadset.STATE_DISCONNECTING:
                                // Do nothing.
                                Log.d(TAG, "bluetoothBroadcastReceiver.onReceive(): BluetoothHeadset.STATE_DISCONNECTING");
                                break;
                            default:
                        }

                    } else if (action != null && action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                        int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                        switch (state) {
                            case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                                Log.d(TAG, "bluetoothBroadcastReceiver.onReceive(): AudioManager.SCO_AUDIO_STATE_CONNECTED");
                                bluetoothState = BluetoothState.Connected;
                                setOutputType(AudioOutputManager.OutputType.BLUETOOTH);
                                break;

                            case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                                Log.d(TAG, "bluetoothBroadcastReceiver.onReceive(): AudioManager.SCO_AUDIO_STATE_CONNECTING");
                                break;

                            case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                                Log.d(TAG, "bluetoothBroadcastReceiver.onReceive(): AudioManager.SCO_AUDIO_STATE_DISCONNECTED");
                                // The route is restored while the state is still the old one, then
                                // marked Disconnected.
                                restoreAudioAfterBluetoothDisconnect();
                                bluetoothState = BluetoothState.Disconnected;
                                break;

                            case AudioManager.SCO_AUDIO_STATE_ERROR:
                                Log.d(TAG, "bluetoothBroadcastReceiver.onReceive(): AudioManager.SCO_AUDIO_STATE_ERROR");
                                break;

                            default:
                        }

                        // The listener gets every SCO state code, including -1 and codes no case
                        // matched.
                        if (eventListener != null)
                            eventListener.onBluetoothScoAudioStateUpdated(state);

                    }

                }

            }
        };

        private final BluetoothProfile.ServiceListener bluetoothProfileServiceListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                // Without the permission the proxy is ignored and bluetoothProfile keeps its old
                // value.
                if (!hasBluetoothPermission()) return;

                Log.d(TAG, "BluetoothProfile.ServiceListener.onServiceConnected()");
                if (BluetoothProfile.HEADSET == profile) {
                    bluetoothProfile = proxy;
                    List<BluetoothDevice> devices = bluetoothProfile.getConnectedDevices();
                    Log.d(TAG, "Service Proxy Connected");
                    if (!devices.isEmpty()) {
                        // Only the first connected device is checked; a connected headset is
                        // replayed as a synthetic broadcast so the same delayed SCO start runs as
                        // for a live connect.
                        if (BluetoothProfile.STATE_CONNECTED == bluetoothProfile.getConnectionState(devices.get(0))) {
                            Intent intent = new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                            intent.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
                            bluetoothBroadcastReceiver.onReceive(context, intent);
                        }
                    }

                }
            }

            @Override
            public void onServiceDisconnected(int i) {
                Log.d(TAG, "BluetoothProfile.ServiceListener.onServiceDisconnected()");
                // Only a headset disconnect clears the proxy; other profile codes are ignored.
                if (i == BluetoothProfile.HEADSET) {
                    bluetoothProfile = null;
                }
            }
        };

        private BluetoothManager() {
            // Initialize Bluetooth Adapter
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        /**
         * Drops and re-requests the headset proxy so onServiceConnected runs again and replays a
         * connected headset; the state stays Disconnected until an SCO broadcast confirms.
         */
        private void forceInvokeConnectBluetooth() {
            Log.d(TAG, "forceConnectBluetooth() called");
            synchronized (bluetoothLock) {
                bluetoothState = BluetoothState.Disconnected;
                if (bluetoothProfile != null && bluetoothAdapter != null) {
                    bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothProfile);
                    bluetoothProfile = null;
                }
                if (null != bluetoothAdapter)
                    bluetoothAdapter.getProfileProxy(context, bluetoothProfileServiceListener, BluetoothProfile.HEADSET);
            }
        }

        /**
         * Acts only without a connected SCO link: a wired headset turns the speaker off; otherwise
         * it is turned on only for SPEAKER_PHONE and left as is for other routes.
         */
        private void pickSpeakerphoneState(OutputType outputType) {
            synchronized (bluetoothLock) {
                if (BluetoothState.Connected != bluetoothState) {
                    if (Util.isWiredHeadsetOutput(context)) {
                        Log.d(TAG, "Turn off Speaker phone");
                        audioManager.setSpeakerphoneOn(false);

                    } else {
                        Log.d(TAG, "Turn on Speaker phone");
                        if (outputType == OutputType.SPEAKER_PHONE)
                            audioManager.setSpeakerphoneOn(true);
                    }
                }
            }
        }

        /**
         * One flag covers both receivers, so they are always registered and unregistered as a
         * pair.
         */
        private void registerBtReceiver() {
            Log.d(TAG, "registerBtReceiver() called .. isBluetoothHeadSetReceiverRegistered = " + isBluetoothHeadSetReceiverRegistered);
            if (isBluetoothHeadSetReceiverRegistered) {
                return;
            }

            IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            context.registerReceiver(bluetoothBroadcastReceiver, filter);
            context.registerReceiver(bluetoothHeadsetReceiver, new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED));
            isBluetoothHeadSetReceiverRegistered = true;
        }

        private void unregisterBtReceiver() {
            Log.d(TAG, "unregisterBtReceiver() called .. bluetoothHeadSetReceiverRegistered = " + isBluetoothHeadSetReceiverRegistered);
            if (!isBluetoothHeadSetReceiverRegistered) {
                return;
            }
            context.unregisterReceiver(bluetoothBroadcastReceiver);
            context.unregisterReceiver(bluetoothHeadsetReceiver);
            isBluetoothHeadSetReceiverRegistered = false;
        }

        /**
         * Only a NullPointerException is caught and logged; other exceptions propagate to the
         * caller.
         */
        private void startBluetoothSco() {
            try {
                audioManager.startBluetoothSco();

            } catch (NullPointerException e) {
                Log.d(TAG, e.getMessage());
            }
        }

        /**
         * Priority is wired headset, then remembered route, then remembered mode; e.g. remembered
         * route BLUETOOTH and mode SPEAKER_PHONE falls to the last branch and turns the speaker
         * on.
         */
        private void restoreAudioAfterBluetoothDisconnect() {
            if (Util.isWiredHeadsetOutput(context)) {
                // We are not using bluetooth
                setOutputType(AudioOutputManager.OutputType.HEAD_PHONES);
                audioManager.setSpeakerphoneOn(false);

            } else {
                if (audioState.getLastOutputType() == AudioOutputManager.OutputType.SPEAKER_PHONE) {
                    setOutputType(AudioOutputManager.OutputType.SPEAKER_PHONE);
                    audioManager.setSpeakerphoneOn(true);
                } else if (audioState.getLastOutputType() == AudioOutputManager.OutputType.EAR_PIECE) {
                    setOutputType(AudioOutputManager.OutputType.EAR_PIECE);
                    audioManager.setSpeakerphoneOn(false);
                } else {

                    if (audioState.getLastOutputMode() == OutputMode.SPEAKER_PHONE) {
                        setOutputType(AudioOutputManager.OutputType.SPEAKER_PHONE);
                        audioManager.setSpeakerphoneOn(true);
                    } else {
                        setOutputType(AudioOutputManager.OutputType.EAR_PIECE);
                        audioManager.setSpeakerphoneOn(false);
                    }
                }
            }

        }

        private void enableBluetoothEvents() {
            // Without SCO support off call, no receivers are registered and SCO is not started
            // here; start or resume can still register them.
            if (audioManager.isBluetoothScoAvailableOffCall()) {
                registerBtReceiver();
                connectBluetooth();
            }
        }

        /**
         * The SCO flag is set before starting SCO; no check is made that a headset is present, and
         * the outcome arrives later as an SCO broadcast.
         */
        private void connectBluetooth() {
            Log.d(TAG, "connectBluetooth() called");
            audioManager.setBluetoothScoOn(true);
            startBluetoothSco();
        }

        private void stopBluetoothSco() {
            try {
                // Any exception is caught and logged, so teardown paths go on even if stopping SCO
                // fails.
                audioManager.stopBluetoothSco();
            } catch (Exception e) {
                Log.d(TAG, "" + e.getMessage());
            }
        }

        /**
         * Closes the proxy, unregisters, then replays a disconnect through the receiver so SCO is
         * stopped and its flag cleared; the proxy field itself is not nulled here.
         */
        private void disableBluetoothEvents() {
            if (bluetoothProfile != null && bluetoothAdapter != null) {
                bluetoothAdapter.closeProfileProxy(BluetoothHeadset.HEADSET, bluetoothProfile);
            }
            unregisterBtReceiver();
            Intent intent = new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            intent.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            bluetoothBroadcastReceiver.onReceive(context, intent);
        }


        /**
         * Listener's used for headset receiver states
         */
        private final BroadcastReceiver bluetoothHeadsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Audio state changes are only logged; routing is driven by the SCO broadcasts
                // instead.
                String action = intent.getAction();
                if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
                    switch (intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1)) {
                        case BluetoothHeadset.STATE_AUDIO_CONNECTED:
                            Log.d(TAG, "bluetoothHeadsetReceiver.onReceive(): STATE_AUDIO_CONNECTED");
                            break;
                        case BluetoothHeadset.STATE_AUDIO_CONNECTING:
                            Log.d(TAG, "bluetoothHeadsetReceiver.onReceive(): STATE_AUDIO_CONNECTING");
                            break;
                        case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
                            Log.d(TAG, "bluetoothHeadsetReceiver.onReceive(): STATE_AUDIO_DISCONNECTED");
                            break;
                    }
                }
            }
        };
    }

    /**
     * Callbacks run on the thread that delivered the event: the focus listener or a broadcast
     * receiver.
     */
    interface OnEventListener {
        void onHeadphoneConnectionStateChange(boolean hasDevice);

        void onAudioFocusChange(int focusChange);

        void onBluetoothScoAudioStateUpdated(int state);
    }
}
