/*
 * Carries one float volume, set once in the constructor and only read afterwards.
 */
package com.renvalin.fateyandroid.custom.listener.event;

public class ChangeVolumeEvent {
    private float volume;

    public ChangeVolumeEvent(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }
}
