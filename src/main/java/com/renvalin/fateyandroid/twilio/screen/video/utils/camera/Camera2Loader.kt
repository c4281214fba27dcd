/*
 * Feeds preview frames from the camera2 API to the listener of CameraLoader as NV21. Each
 * setUpCamera starts its own HandlerThread; the open callbacks, session callbacks and ImageReader
 * frames all run on it, so the listener is called off the main thread. openingThread marks an open
 * that has not reported yet. releaseCamera leaves that thread running, and onOpened compares its
 * thread with backgroundThread to tell a stale open, which closes the device itself. A current
 * open goes on to startCaptureSession, which streams a repeating record request into a two-image
 * reader.
 */
package com.renvalin.fateyandroid.twilio.screen.video.utils.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface
import timber.log.Timber

/**
 * CameraLoader on the camera2 API. Frames are read as YUV_420_888 through an ImageReader on a
 * background thread and handed on as NV21.
 */
class Camera2Loader(private val activity: Activity) : CameraLoader() {

    private val cameraManager: CameraManager =
        activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    private var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    private var imageReader: ImageReader? = null
    private var backgroundThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null
    /**
     * Volatile because the open callbacks write it on the background thread while releaseCamera
     * reads it on the caller's thread.
     */
    @Volatile
    private var openingThread: HandlerThread? = null
    private var cameraFacing: Int = CameraCharacteristics.LENS_FACING_FRONT
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    override val isFrontCamera: Boolean
        get() = cameraFacing == CameraCharacteristics.LENS_FACING_FRONT

    override fun onResume(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        setUpCamera()
    }

    override fun onPause() {
        releaseCamera()
    }

    override fun switchCamera(front: Boolean) {
        cameraFacing = if (front) CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK
        // While closed or still opening, cameraDevice is null and only the facing is stored.
        if (cameraDevice != null) {
            releaseCamera()
            setUpCamera()
        }
    }

    override fun releaseCamera() {
        // The session is closed first, then the device, then the reader that the session wrote to.
        captureSession?.close()
        captureSession = null
        cameraDevice?.close()
        cameraDevice = null
        imageReader?.close()
        imageReader = null
        // While an open is still pending its thread stays alive so the open callback can close the device.
        if (openingThread == null) backgroundThread?.quitSafely()
        openingThread = null
        // Clearing this makes any pending open callback see a different thread and treat itself as
        // stale.
        backgroundThread = null
        backgroundHandler = null
    }

    @SuppressLint("MissingPermission")
    private fun setUpCamera() {
        val cameraId = getCameraId(cameraFacing) ?: return
        // A new thread per setup, so callbacks of an earlier, released open cannot touch the
        // fields of this one.
        val thread = HandlerThread("Camera2Loader").also { it.start() }
        backgroundThread = thread
        backgroundHandler = Handler(thread.looper)
        openingThread = thread
        try {
            cameraManager.openCamera(cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    // A release or a new setup happened while this open was pending. The device is
                    // closed at once, and this thread, which releaseCamera kept alive, is ended
                    // here.
                    if (backgroundThread !== thread) {
                        camera.close()
                        thread.quitSafely()
                        return
                    }
                    openingThread = null
                    cameraDevice = camera
                    startCaptureSession(cameraId)
                }

                override fun onDisconnected(camera: CameraDevice) {
                    camera.close()
                    if (openingThread === thread) openingThread = null
                    // For the current open only the field is cleared and the thread is left for
                    // releaseCamera; for a stale open the thread is ended here.
                    if (backgroundThread !== thread) thread.quitSafely() else cameraDevice = null
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    Timber.e("Camera2Loader error %d", error)
                    camera.close()
                    if (openingThread === thread) openingThread = null
                    if (backgroundThread !== thread) thread.quitSafely() else cameraDevice = null
                }
            }, backgroundHandler)
        } catch (e: Exception) {
            // After a failed openCamera the thread stays set as backgroundThread, so the next
            // releaseCamera quits it.
            if (openingThread === thread) openingThread = null
            Timber.e(e, "Camera2Loader open")
        }
    }

    private fun startCaptureSession(cameraId: String) {
        val device = cameraDevice ?: return
        val size = chooseOptimalSize(cameraId)
        val rotation = getCameraOrientation(cameraId)
        // Two images at most: one can be processed while the next fills. Each acquired image is
        // closed in the finally block, since acquireNextImage fails once two are held.
        val reader = ImageReader.newInstance(size.width, size.height, ImageFormat.YUV_420_888, 2)
        imageReader = reader
        reader.setOnImageAvailableListener({ r ->
            val image = r.acquireNextImage() ?: return@setOnImageAvailableListener
            try {
                onPreviewFrame?.invoke(yuv420ToNv21(image), image.width, image.height, rotation)
            } finally {
                image.close()
            }
        }, backgroundHandler)
        try {
            @Suppress("DEPRECATION")
            device.createCaptureSession(listOf(reader.surface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    // A null device means the loader was released before configuration finished,
                    // and no request is sent.
                    val camera = cameraDevice ?: return
                    captureSession = session
                    // The record template is set up for video capture, with continuous autofocus
                    // added on top.
                    val builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
                    builder.addTarget(reader.surface)
                    builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)
                    session.setRepeatingRequest(builder.build(), null, backgroundHandler)
                }

                override fun onConfigureFailed(session: CameraCaptureSession) {
                    Timber.e("Camera2Loader session configure failed")
                }
            }, backgroundHandler)
        } catch (e: Exception) {
            Timber.e(e, "Camera2Loader session")
        }
    }

    private fun getCameraId(facing: Int): String? =
        cameraManager.cameraIdList.firstOrNull {
            // First id whose lens faces the wanted way; null when none does, and setUpCamera then
            // opens nothing.
            cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == facing
        }

    /**
     * The output size nearest to the wanted one (outputs are landscape, the wanted size portrait).
     */
    private fun chooseOptimalSize(cameraId: String): Size {
        val map = cameraManager.getCameraCharacteristics(cameraId)
            .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        val sizes = map?.getOutputSizes(ImageFormat.YUV_420_888)
        val wantLong = maxOf(viewWidth, viewHeight)
        val wantShort = minOf(viewWidth, viewHeight)
        // Same distance rule as Camera1Loader. With no size list, the wanted size in landscape is
        // used: a 1080x1920 view gives 1920x1080.
        return sizes?.minByOrNull { Math.abs(it.width - wantLong) + Math.abs(it.height - wantShort) }
            ?: Size(wantLong, wantShort)
    }

    private fun getCameraOrientation(cameraId: String): Int {
        val characteristics = cameraManager.getCameraCharacteristics(cameraId)
        val sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        @Suppress("DEPRECATION")
        val degrees = when (activity.windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // The branch follows the current cameraFacing field, not a value read back from the camera
        // id.
        return if (cameraFacing == CameraCharacteristics.LENS_FACING_FRONT) {
            (sensorOrientation + degrees) % 360
        } else {
            (sensorOrientation - degrees + 360) % 360
        }
    }

    /**
     * Packs the three YUV_420_888 planes into NV21 (Y plane, then interleaved V and U).
     */
    private fun yuv420ToNv21(image: Image): ByteArray {
        val width = image.width
        val height = image.height
        // Full-size luma plus quarter-size chroma pairs: 640x480 gives 307200 + 153600 = 460800
        // bytes.
        val nv21 = ByteArray(width * height * 3 / 2)
        val yPlane = image.planes[0]
        val uPlane = image.planes[1]
        val vPlane = image.planes[2]
        var pos = 0
        val yBuffer = yPlane.buffer
        for (row in 0 until height) {
            for (col in 0 until width) {
                // Indexing by rowStride and pixelStride skips any row padding or interleaving of
                // the plane, so the output is tightly packed. The absolute get leaves the buffer
                // position unchanged.
                nv21[pos++] = yBuffer.get(row * yPlane.rowStride + col * yPlane.pixelStride)
            }
        }
        val uBuffer = uPlane.buffer
        val vBuffer = vPlane.buffer
        // Chroma is halved in both directions and written V before U. With an odd width or height
        // the halved loops cover fewer bytes, and the end of the array stays zero.
        for (row in 0 until height / 2) {
            for (col in 0 until width / 2) {
                nv21[pos++] = vBuffer.get(row * vPlane.rowStride + col * vPlane.pixelStride)
                nv21[pos++] = uBuffer.get(row * uPlane.rowStride + col * uPlane.pixelStride)
            }
        }
        return nv21
    }
}
