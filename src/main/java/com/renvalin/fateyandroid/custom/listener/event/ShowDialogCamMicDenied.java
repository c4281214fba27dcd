package com.renvalin.fateyandroid.custom.listener.event;

/**
 * Carries no data; the event type alone is the signal (camera or microphone was refused for a
 * call).
 */
public class ShowDialogCamMicDenied {
    public ShowDialogCamMicDenied() {
    }
}
