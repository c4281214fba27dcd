package com.renvalin.fateyandroid.twilio.screen.video.utils.camera

/**
 * Opens the device camera and hands each preview frame to the listener as NV21 bytes, with the
 * frame size and the clockwise rotation that turns it upright.
 */
abstract class CameraLoader {

    protected var onPreviewFrame: ((data: ByteArray, width: Int, height: Int, rotation: Int) -> Unit)? = null

    /**
     * True while the front (selfie) camera is in use.
     */
    abstract val isFrontCamera: Boolean

    /**
     * Opens the camera with a preview size close to width x height.
     */
    abstract fun onResume(width: Int, height: Int)

    abstract fun onPause()

    /**
     * Switches to the front camera when front, else to the back one.
     */
    abstract fun switchCamera(front: Boolean)

    /**
     * Closes the camera and frees what onResume allocated.
     */
    abstract fun releaseCamera()

    fun setOnPreviewFrameListener(onPreviewFrame: (data: ByteArray, width: Int, height: Int, rotation: Int) -> Unit) {
        this.onPreviewFrame = onPreviewFrame
    }
}
