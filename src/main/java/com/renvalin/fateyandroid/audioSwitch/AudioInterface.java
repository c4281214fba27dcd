package com.renvalin.fateyandroid.audioSwitch;

import java.util.List;

/**
 * Chooses where call audio plays. Device kinds: AudioUtils.DEVICE_EARPIECE (0),
 * DEVICE_SPEAKER (1) and DEVICE_HEADSET (2, wired or Bluetooth).
 */
public interface AudioInterface {

    /**
     * The device kinds available now; also starts listening for headsets being plugged in or
     * removed.
     */
    List<Integer> getDevices();

    void chooseDevice(int device);

    /**
     * For DEVICE_HEADSET with no headset connected, audio goes to the earpiece when
     * earpieceIfNoHeadset, else to the speaker.
     */
    void chooseDevice(int device, boolean earpieceIfNoHeadset);

    /**
     * Takes audio focus and puts the audio in communication mode for a call.
     */
    void activeSession();

    /**
     * Gives audio focus back and restores the audio state from before activeSession.
     */
    void resetSession();

    void stopListener();
}
