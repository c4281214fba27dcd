/*
 * Feeds NV21 preview frames from the legacy camera API to the listener of CameraLoader. onResume
 * stores the wanted size and opens the camera, onPause releases it, and switchCamera reopens it
 * only while it is open. During setup the loader picks a camera by facing and sets focus and the
 * nearest preview size. It then fixes the frame rotation once and starts the preview on an
 * off-screen texture.
 */
package com.renvalin.fateyandroid.twilio.screen.video.utils.camera

import android.app.Activity
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.Surface
import timber.log.Timber

/**
 * CameraLoader on the old android.hardware.Camera API. Preview frames come as NV21 through a
 * dummy SurfaceTexture, so nothing has to be on screen.
 */
@Suppress("DEPRECATION")
class Camera1Loader(private val activity: Activity) : CameraLoader() {

    /**
     * Null while closed; switchCamera reads this to decide whether to reopen.
     */
    private var cameraInstance: Camera? = null
    private var surfaceTexture: SurfaceTexture? = null
    /**
     * The facing survives release, so the next onResume opens the side last chosen.
     */
    private var cameraFacing: Int = Camera.CameraInfo.CAMERA_FACING_FRONT
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    override val isFrontCamera: Boolean
        get() = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT

    override fun onResume(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        setUpCamera()
    }

    override fun onPause() {
        releaseCamera()
    }

    override fun switchCamera(front: Boolean) {
        // While closed, only the facing is stored and the next onResume opens it.
        cameraFacing = if (front) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
        if (cameraInstance != null) {
            releaseCamera()
            setUpCamera()
        }
    }

    override fun releaseCamera() {
        // The callback is cleared first, so no frame reaches the listener from a camera being
        // stopped and released.
        cameraInstance?.setPreviewCallback(null)
        cameraInstance?.stopPreview()
        cameraInstance?.release()
        cameraInstance = null
        surfaceTexture?.release()
        surfaceTexture = null
    }

    private fun setUpCamera() {
        val id = getCameraId(cameraFacing)
        // With no camera facing that way the method returns, cameraInstance stays null and no
        // frames arrive.
        if (id < 0) return
        try {
            cameraInstance = Camera.open(id)
        } catch (e: RuntimeException) {
            Timber.e(e, "Camera1Loader open")
            return
        }
        val camera = cameraInstance ?: return
        val parameters = camera.parameters
        if (parameters.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
        }
        // Preview sizes are landscape; the wanted portrait size is compared turned.
        val wantLong = maxOf(viewWidth, viewHeight)
        val wantShort = minOf(viewWidth, viewHeight)
        // The size with the smallest summed difference wins: a 720x1280 view wants 1280x720, so
        // 1280x720 (distance 0) beats 1920x1080 (distance 1000). A null list keeps the camera's
        // default size.
        parameters.supportedPreviewSizes
            ?.minByOrNull { Math.abs(it.width - wantLong) + Math.abs(it.height - wantShort) }
            ?.let { parameters.setPreviewSize(it.width, it.height) }
        camera.parameters = parameters
        // Worked out once at open; a later turn of the display is only reflected after the camera
        // is reopened.
        val rotation = getCameraOrientation(id)
        camera.setPreviewCallback { data, cam ->
            val size = cam.parameters.previewSize
            onPreviewFrame?.invoke(data, size.width, size.height, rotation)
        }
        // Preview needs an output target to run; this texture is never drawn, so no view has to be
        // on screen.
        surfaceTexture = SurfaceTexture(0)
        camera.setPreviewTexture(surfaceTexture)
        camera.startPreview()
    }

    private fun getCameraId(facing: Int): Int {
        val info = Camera.CameraInfo()
        for (i in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(i, info)
            if (info.facing == facing) return i
        }
        return -1
    }

    private fun getCameraOrientation(id: Int): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(id, info)
        val degrees = when (activity.windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // Back camera with sensor 90 and display ROTATION_90: (90 - 90 + 360) % 360 = 0. Front
        // camera with sensor 270 and display at 0: 270. The +360 keeps the back result from going
        // negative.
        return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (info.orientation + degrees) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }
    }
}
