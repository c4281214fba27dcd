/*
 * Routes call audio to the earpiece, the speaker or a headset through the system AudioManager,
 * with one instance created on first use. getDevices registers the headset receiver once and
 * reports which kinds are available. chooseDevice records the choice and calls route, and the
 * receiver calls route again with that recorded choice whenever a headset-plug or SCO-state
 * broadcast arrives while the headset was chosen. activeSession saves the mode, speakerphone and
 * mute state before entering communication mode, and resetSession restores them, clears the choice
 * and gives up focus. stopListener undoes the registration made by getDevices.
 */
package com.renvalin.fateyandroid.audioSwitch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.renvalin.fateyandroid.activity.FateyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * AudioInterface over the system AudioManager, one instance for the app. While a headset route was
 * chosen, plugging a headset in or out moves the audio again.
 */
public class AudioUtils implements AudioInterface {
    public static final int DEVICE_EARPIECE = 0;
    public static final int DEVICE_SPEAKER = 1;
    public static final int DEVICE_HEADSET = 2;

    private static AudioUtils instance;

    private final Context context;
    private final AudioManager audioManager;
    private boolean isListening;
    private boolean isSessionActive;
    private int savedAudioMode = AudioManager.MODE_NORMAL;
    private boolean savedSpeakerphoneOn;
    private boolean savedMicrophoneMute;
    /**
     * -1 means no device has been chosen, so the receiver ignores broadcasts; resetSession sets it
     * back to -1.
     */
    private int chosenDevice = -1;
    private boolean chosenEarpieceIfNoHeadset = true;

    /**
     * Re-runs route only for a headset choice, so a headset appearing or disappearing moves the
     * audio without a new chooseDevice call.
     */
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (chosenDevice == DEVICE_HEADSET) {
                route(DEVICE_HEADSET, chosenEarpieceIfNoHeadset);
            }
        }
    };

    private AudioUtils(Context context) {
        // The application context is kept for the life of the instance; the same context is used
        // for both registerReceiver and unregisterReceiver.
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Synchronized so that two threads calling at the same time create only one instance, built on
     * the application object.
     */
    public static synchronized AudioInterface getInstance() {
        if (instance == null) {
            instance = new AudioUtils(FateyApplication.getInstance());
        }
        return instance;
    }

    @Override
    public List<Integer> getDevices() {
        // The isListening flag keeps repeated getDevices calls from registering the receiver
        // twice, and stopListener clears it.
        if (!isListening) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            // From API 33 the receiver is registered as not exported, so only system broadcasts or
            // broadcasts from this app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(headsetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(headsetReceiver, filter);
            }
            isListening = true;
        }
        // The earpiece and speaker are always listed; the headset is added only when an output
        // device of a headset type is present, e.g. with wired headphones plugged in the result is
        // [0, 1, 2].
        List<Integer> devices = new ArrayList<>();
        devices.add(DEVICE_EARPIECE);
        devices.add(DEVICE_SPEAKER);
        if (isWiredHeadsetOn() || isBluetoothHeadsetOn()) {
            devices.add(DEVICE_HEADSET);
        }
        return devices;
    }

    @Override
    public void chooseDevice(int device) {
        chooseDevice(device, true);
    }

    @Override
    public void chooseDevice(int device, boolean earpieceIfNoHeadset) {
        // The choice is stored before routing so the receiver can repeat exactly this routing
        // later.
        chosenDevice = device;
        chosenEarpieceIfNoHeadset = earpieceIfNoHeadset;
        route(device, earpieceIfNoHeadset);
    }

    private void route(int device, boolean earpieceIfNoHeadset) {
        if (audioManager == null) return;
        // Any value other than speaker or headset falls through to the earpiece branch. For a
        // headset, Bluetooth is preferred when both Bluetooth and wired are present; with neither,
        // the speakerphone is set to the opposite of earpieceIfNoHeadset.
        switch (device) {
            case DEVICE_SPEAKER:
                setBluetoothSco(false);
                audioManager.setSpeakerphoneOn(true);
                break;
            case DEVICE_HEADSET:
                if (isBluetoothHeadsetOn()) {
                    // The speakerphone is turned off before SCO starts, so the voice goes to the
                    // Bluetooth link rather than the loudspeaker.
                    audioManager.setSpeakerphoneOn(false);
                    setBluetoothSco(true);
                } else if (isWiredHeadsetOn()) {
                    setBluetoothSco(false);
                    audioManager.setSpeakerphoneOn(false);
                } else {
                    setBluetoothSco(false);
                    audioManager.setSpeakerphoneOn(!earpieceIfNoHeadset);
                }
                break;
            case DEVICE_EARPIECE:
            default:
                setBluetoothSco(false);
                audioManager.setSpeakerphoneOn(false);
                break;
        }
    }

    /**
     * Turning SCO on always starts it, while turning it off happens only when SCO is currently on.
     */
    private void setBluetoothSco(boolean on) {
        if (on) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }

    private boolean isWiredHeadsetOn() {
        if (audioManager == null) return false;
        // Wired headsets, wired headphones and USB headsets all count as wired.
        for (AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = info.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                return true;
            }
        }
        return false;
    }

    private boolean isBluetoothHeadsetOn() {
        if (audioManager == null) return false;
        for (AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void activeSession() {
        // A second call while a session is active returns early, so the saved state is not
        // overwritten with the communication-mode state.
        if (audioManager == null || isSessionActive) return;
        savedAudioMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        savedMicrophoneMute = audioManager.isMicrophoneMute();
        // Focus is requested with a null listener, which matches the abandonAudioFocus(null) call
        // in resetSession.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        isSessionActive = true;
    }

    @Override
    public void resetSession() {
        if (audioManager == null || !isSessionActive) return;
        // SCO is stopped before the saved mode and speakerphone state are restored.
        setBluetoothSco(false);
        audioManager.setMode(savedAudioMode);
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        audioManager.setMicrophoneMute(savedMicrophoneMute);
        audioManager.abandonAudioFocus(null);
        // Clearing the choice stops later headset broadcasts from rerouting audio after the call.
        chosenDevice = -1;
        isSessionActive = false;
    }

    @Override
    public void stopListener() {
        if (isListening) {
            // Unregistering happens only when registered, because unregisterReceiver throws for a
            // receiver that is not registered.
            context.unregisterReceiver(headsetReceiver);
            isListening = false;
        }
    }
}
