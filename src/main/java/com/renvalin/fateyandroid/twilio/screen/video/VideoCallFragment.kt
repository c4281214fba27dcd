/*
 * Runs the video-call screen: it creates the local camera track, forwards every camera preview
 * frame to videoCaptureObserver, and routes the local and remote tracks into two video views that
 * can trade places. When the mosaic is on, frames go through ProcessPreviewDataTask, which
 * pixelates the square under a draggable, pinch-resizable overlay before forwarding. Otherwise
 * frames are converted and forwarded on the spot. The view model holds the shared state (mosaic
 * flags, density, size, camera side, which view is large, mic/video flags, remaining talk time),
 * and observers registered in bindingData push every change into the views. Touch, tap and pinch
 * handlers read the same flags, and ending a call always passes through handleEndCall so
 * syncTwilio learns the outcome before the base teardown.
 */
package com.renvalin.fateyandroid.twilio.screen.video

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.renvalin.fateyandroid.R
import com.renvalin.fateyandroid.custom.model.PurchaseModel
import com.renvalin.fateyandroid.custom.view.DialogBuyPoint
import com.renvalin.fateyandroid.data.prefs.Prefs
import com.renvalin.fateyandroid.iab.IabManager
import com.renvalin.fateyandroid.iab.IabManagerCallBack
import com.renvalin.fateyandroid.twilio.base.dialog.BaseDialog
import com.renvalin.fateyandroid.twilio.model.TwilioFrame
import com.renvalin.fateyandroid.twilio.screen.dialog.ItemPointData
import com.renvalin.fateyandroid.twilio.screen.dialog.PointDialog
import com.renvalin.fateyandroid.twilio.screen.video.base.BaseVideoCallFragment
import com.renvalin.fateyandroid.twilio.screen.video.utils.ImageUtils
import com.renvalin.fateyandroid.twilio.utils.ConstantTwilio
import com.renvalin.fateyandroid.twilio.utils.loadImage
import com.twilio.video.LocalVideoTrack
import com.twilio.video.Rgba8888Buffer
import com.twilio.video.VideoTrack
import com.twilio.video.VideoView
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import kotlinx.android.synthetic.main.fragment_video_call.*
import tvi.webrtc.CapturerObserver
import tvi.webrtc.VideoFrame

/**
 * Also implements DialogBuyPoint.DialogCallback, so the buy-point dialog shown by
 * showBuyPointDialog reports back through getResult and onError.
 */
class VideoCallFragment : BaseVideoCallFragment<VideoCallViewModel>(), DialogBuyPoint.DialogCallback {
    override val layoutId: Int get() {
        return R.layout.fragment_video_call
    }

    override fun viewModelClass(): Class<VideoCallViewModel> {
        return VideoCallViewModel::class.java
    }

    /**
     * On ACTION_DOWN these hold mosaicView's position minus the raw touch position. Adding them
     * back to later raw positions moves the overlay without jumping its top-left corner to the
     * finger.
     */
    private var dX = 0f
    private var dY = 0f
    private var lastAction = 0
    /**
     * Replaced by the paymentMethod observer. The point button compares it with "d" to choose
     * between callSettingPoint and the buy-point dialog.
     */
    private var payWay: String? = "w"
    private var dialogBuyPoint: DialogBuyPoint? = null
    private var mScaleDetector: ScaleGestureDetector? = null
    private var gestureDetector: GestureDetector? = null
    private var iabManager: IabManager? = null
    /**
     * Zero means the primary video view has not been measured yet. The sizeMosaic observer sets it
     * once to that view's diagonal and uses it as the diameter for size 100.
     */
    private var maxRadiusMosaic = 0
    var pointDialog: PointDialog? = null
    /**
     * Stays null until addRemoteParticipantVideo runs. Thumbnail clicks are ignored while it is
     * null, and changeThumbnailWithPrimaryView moves it between the two views.
     */
    private var remoteVideoTrack: VideoTrack? = null

    /**
     * The listener objects are property initializers, so they already exist when the detectors are
     * built here. The billing manager is created before any purchase callback can need it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initIAB()
        mScaleDetector = ScaleGestureDetector(requireContext(), scaleListener)
        gestureDetector = GestureDetector(context, onGestureListener)
    }

    /**
     * Sets isManualDisconnect before ending the call, so onDestroyView does not end it a second
     * time. A code-0 report is posted only when a room sid exists.
     */
    fun onBackPress() {
        isManualDisconnect = true
        handleEndCall()
        room?.sid?.let {
            postTwilioError(
                it, 0,
                "End call manual", "onBackPress"
            )
        }
    }

    /**
     * The track is created only when none exists, so a re-created view keeps the same track. The
     * fragment itself is passed as the track's video capturer.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (localVideoTrack == null) {
            localVideoTrack = LocalVideoTrack.create(WeakReference(context).get()!!, true, this, videoFormat)
        }
        initView()
        setOnClick()
    }

    /**
     * Loads the button icons and wires the mosaic switch, the frame pipeline and the touch
     * handling. setOnClick and the observers in bindingData cover the remaining controls.
     */
    private fun initView() {
        view?.findViewById<ImageView>(R.id.btnMosaic)?.loadImage(R.drawable.ic_mosaic)
        view?.findViewById<ImageView>(R.id.btnSwitchCamera)?.loadImage(R.drawable.ic_switch_camera)
        view?.findViewById<ImageView>(R.id.btnSkin)?.loadImage(R.drawable.ic_skin)
        view?.findViewById<ImageView>(R.id.btnSwitchMic)?.loadImage(R.drawable.ic_mic_on)
        view?.findViewById<ImageView>(R.id.btnCallEnd)?.loadImage(R.drawable.ic_call_end_white)
        view?.findViewById<ImageView>(R.id.btnEndOut)?.loadImage(R.drawable.ic_call_end_white)
        view?.findViewById<ImageView>(R.id.btnSwitchVideo)?.loadImage(R.drawable.ic_video_on)
        view?.findViewById<ImageView>(R.id.imgMoveHand)?.loadImage(R.drawable.ic_hand_move)
        // Writes the flag to the view model and also toggles the overlay directly, so it appears
        // or disappears without waiting for an observer.
        view?.findViewById<Switch>(R.id.switchMosaicEnable)
            ?.setOnCheckedChangeListener { buttonView, isChecked ->
                viewModel.setSwitchMosaicEnable(isChecked)
                if (isChecked) {
                    view?.findViewById<FrameLayout>(R.id.mosaicView)?.visibility = View.VISIBLE
                } else {
                    view?.findViewById<FrameLayout>(R.id.mosaicView)?.visibility = View.GONE
                }
            }
        // Each frame reaches the capturer by one of two paths: asynchronously through
        // ProcessPreviewDataTask when pixelation applies, or synchronously through getVideoBuffer.
        cameraLoader.setOnPreviewFrameListener { data, width, height, rotation ->
            val frame = TwilioFrame(data, width, height, rotation)
            try {
                val densityMosaic = viewModel.densityMosaic.value!!
                val widthPreview = layoutCalling.width
                val heightPreview = layoutCalling.height
                // Pixelation needs the mosaic enabled and both density and size above zero. For
                // example, size 0 from a full pinch-in sends every frame down the plain path.
                if (viewModel.isMosaicEnable.value!! && densityMosaic > 0 && viewModel.sizeMosaic.value!! > 0) {
                    // inProgress lets only one task run at a time. While a task runs, frames in
                    // mosaic mode are dropped instead of queued, and the task reopens the gate in
                    // onPostExecute.
                    if (!inProgress.get()) {
                        inProgress.set(true)
                        // The overlay width, its x/y and the preview size are read here on the UI
                        // thread and passed in as plain numbers, so the background task reads no
                        // views.
                        processDataTask = ProcessPreviewDataTask(
                            densityMosaic,
                            mosaicView.width,
                            widthPreview,
                            heightPreview,
                            viewModel.isFrontCamera.value!!,
                            mosaicView.x.toInt(),
                            mosaicView.y.toInt(),
                            videoCaptureObserver,
                            inProgress
                        )
                        processDataTask?.execute(frame)
                    }
                } else {
                    // The millisecond uptime clock is converted to nanoseconds. The frame's
                    // rotation goes to the bitmap conversion, and VideoFrame is given rotation 0.
                    val timestampNs = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime())
                    videoCaptureObserver?.onFrameCaptured(VideoFrame(getVideoBuffer(frame), 0, timestampNs))
                    inProgress.set(false)
                }
            } catch (e: Exception) {
                val timestampNs = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime())
                videoCaptureObserver?.onFrameCaptured(VideoFrame(getVideoBuffer(frame), 0, timestampNs))
                inProgress.set(false)
            }
        }

        // Returns true for every event so layoutCalling consumes the whole gesture. Drag positions
        // use raw screen coordinates.
        layoutCalling.setOnTouchListener { _, event ->
            val x: Float = event.rawX
            val y: Float = event.rawY
            val xFrame: Float = mosaicView.x
            val yFrame: Float = mosaicView.y
            val widthFrame: Int = mosaicView.width
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Captures the grab offset described at dX/dY. Every ACTION_MOVE adds this
                    // offset to the new raw position.
                    dX = mosaicView.x - event.rawX
                    dY = mosaicView.y - event.rawY
                    lastAction = MotionEvent.ACTION_DOWN
                }
                MotionEvent.ACTION_MOVE -> {
                    // Dragging is allowed only with the mosaic enabled and either mosaic mode on
                    // or the local view enlarged, which are the same conditions the pinch handler
                    // checks.
                    if (viewModel.isMosaicEnable.value!! &&
                        (viewModel.isMosaicMode.value!! || viewModel.isChangedViewSmallAndLarge.value!!)
                    ) {
                        // Only one-finger drags that start inside the overlay's square move it.
                        // The overlay's width is used for both axes because the size observer
                        // keeps width and height equal.
                        if (event.pointerCount == 1 && x >= xFrame && x <= xFrame + widthFrame && y >= yFrame && y <= yFrame + widthFrame) {
                            var newX: Float
                            var newY: Float
                            run {
                                newX = event.rawX + dX
                                newY = event.rawY + dY

                                val parent = mosaicView.parent as ViewGroup
                                val parentWidth = parent.width
                                val parentHeight = parent.height

                                // Keep the mosaic center inside the parent bounds
                                val halfWidth = widthFrame / 2
                                // Example: with widthFrame 200 and a parent 1000 high, newY is
                                // held between -100 and 900, so the overlay centre stays between 0
                                // and 1000. The x check below does the same against the parent
                                // width.
                                if (newY + halfWidth > 0) {
                                    if (newY + halfWidth >= parentHeight) {
                                        newY = (parentHeight - halfWidth).toFloat()
                                    }
                                } else {
                                    newY = -halfWidth.toFloat()
                                }
                                if (newX + halfWidth > 0) {
                                    if (newX + halfWidth >= parentWidth) {
                                        newX = (parentWidth - halfWidth).toFloat()
                                    }
                                } else {
                                    newX = -halfWidth.toFloat()
                                }
                            }
                            // A computed position 400 px or more from the current one on either
                            // axis is ignored. For example, overlay x 100 with newX 600 differs by
                            // 500, so the overlay stays put for that event.
                            val ignoreRange: Float = 400f
                            if (Math.abs(mosaicView.x - newX) < ignoreRange &&
                                Math.abs(mosaicView.y - newY) < ignoreRange
                            ) {
                                mosaicView.y = newY
                                mosaicView.x = newX
                            }
                        }
                    }
                    lastAction = MotionEvent.ACTION_MOVE
                }

            }
            // The scale detector only sees events while exactly two pointers are down. The tap
            // detector sees every event so single taps still register.
            if(event.pointerCount == 2){
                mScaleDetector?.onTouchEvent(event)
            }
            gestureDetector?.onTouchEvent(event)

            true
        }
    }

    /**
     * Turns each pinch step into a percentage change and clamps size to 0..100. Example: size 98
     * with scaleFactor 1.1 gives 98+10=108, clamped to 100; scaleFactor 0.9 gives -10, since the
     * float result is truncated toward zero.
     */
    private val scaleListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (viewModel.isMosaicEnable.value!! && (viewModel.isMosaicMode.value!! || viewModel.isChangedViewSmallAndLarge.value!!)) {
                viewModel.sizeMosaic.value = max(
                    0, min(viewModel.sizeMosaic.value!! + (detector.scaleFactor * 100 - 100).toInt(), 100)
                )
            }
            return true
        }
    }

    /**
     * Taps are ignored in mosaic mode and while layoutCalling is not clickable, which is the case
     * during loading. A tap first closes an open end-call confirmation; otherwise it advances the
     * click state observed in sateClickVideoView.
     */
    private var onGestureListener: GestureDetector.SimpleOnGestureListener =
        object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (!viewModel.isMosaicMode.value!!) {
                    if (layoutCalling.isClickable) {
                        if (viewModel.isCloseConfirmMode.value!!) {
                            viewModel.isCloseConfirmMode.value = false
                        } else {
                            viewModel.onClickVideoView()
                        }
                    }
                }
                return super.onSingleTapUp(e)
            }
        }


    /**
     * One listener serves both seek bars, told apart by id. The observers write progress back into
     * the bars, and the equality checks on both sides stop that from looping.
     */
    private var seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            when (seekBar?.id) {
                R.id.seekBar_density -> {
                    // Skipping unchanged values stops the density observer's progress write from
                    // calling onChangeDensityMosaic again.
                    if (progress != viewModel.densityMosaic.value) {
                        viewModel.onChangeDensityMosaic(progress)
                    }
                }
                R.id.seekBar_size -> {
                    // Not compared here; the sizeMosaic observer only writes progress when it
                    // differs, which ends the round trip.
                    viewModel.onChangeSizeMosaic(progress)
                }
            }
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
        }

    }

    // Pixelates the area under the mosaic view and hands the frame to the capturer
    class ProcessPreviewDataTask(
        private val densityMosaic: Int,
        private val edgeViewMosaic: Int,
        private val widthPreview: Int,
        private val heightPreview: Int,
        private val isFrontCamera: Boolean,
        private val xMosaic: Int,
        private val yMosaic: Int,
        private var videoCaptureListener: CapturerObserver?,
        private val inProgressImage: AtomicBoolean
    ) : AsyncTask<TwilioFrame, Void, VideoFrame>() {
        /**
         * Converts the NV21 frame to a bitmap and finds the part matching the preview's aspect
         * ratio. It pads a canvas by one overlay edge, crops an overlay-sized square at the
         * overlay position, pixelates it and draws it back onto the frame. The result is mirrored
         * horizontally and wrapped as an RGBA VideoFrame.
         */
        override fun doInBackground(vararg params: TwilioFrame): VideoFrame {
            val frame = params[0]
            try {
                val bmOrigin = ImageUtils.convertNV21ToBitmap(frame.data, frame.width, frame.height, frame.rotation)
                val widthBitmap = bmOrigin.width
                val heightBitmap = bmOrigin.height
                // Finds the visible centre region. Example: preview 1080x2160 (ratio 0.5) against
                // bitmap 720x1280 (0.5625) takes the else branch, giving widthBitmapScaled 640 and
                // heightBitmapScaled 1280.
                val aspectRatioPreview = widthPreview.toFloat() / heightPreview.toFloat()
                val aspectRatioBitmap = widthBitmap.toFloat() / heightBitmap.toFloat()
                var heightBitmapScaled: Int
                var widthBitmapScaled: Int
                if (aspectRatioPreview > aspectRatioBitmap) {
                    heightBitmapScaled = (widthBitmap / aspectRatioPreview).toInt()
                    widthBitmapScaled = widthBitmap
                } else {
                    widthBitmapScaled = (heightBitmap * aspectRatioPreview).toInt()
                    heightBitmapScaled = heightBitmap
                }
                // Converts the overlay width from preview pixels to bitmap pixels by the height
                // ratio. Example: 540*1280/2160 = 320, so widthOut = 960 and heightOut = 1600.
                val edgeExtend = edgeViewMosaic * heightBitmapScaled / heightPreview
                val widthOut = widthBitmapScaled + edgeExtend
                val heightOut = heightBitmapScaled + edgeExtend
                val frameMosaic = Bitmap.createBitmap(widthOut, heightOut, Bitmap.Config.ARGB_8888)

                // Centres the original in the padded canvas. With the numbers above: left
                // (960-720)/2 = 120, top (1600-1280)/2 = 160, giving a rect of 120,160,840,1440.
                val drawRectBitmap = Rect(
                    (widthOut - widthBitmap) / 2,
                    (heightOut - heightBitmap) / 2,
                    (widthOut + widthBitmap) / 2,
                    (heightOut + heightBitmap) / 2
                )
                val drawRectBitmap2 = Rect(
                    (widthOut - widthBitmap) / 2 - 30,
                    (heightOut - heightBitmap) / 2 - 30,
                    (widthOut + widthBitmap) / 2 + 30,
                    (heightOut + heightBitmap) / 2 + 30
                )
                val c = Canvas(frameMosaic)
                // The copy enlarged by 30 px on each side is drawn first, so a 30 px band around
                // the image holds stretched edge pixels. The exact-size draw then covers the
                // middle.
                c.drawBitmap(bmOrigin, null, drawRectBitmap2, null)
                c.drawBitmap(bmOrigin, null, drawRectBitmap, null)


                // Maps the overlay's x into bitmap pixels, reflected across the visible width and
                // shifted by one edge for the rear camera. Example with xMosaic 100, width 1080
                // and scaled width 640: front gives 59, rear gives 640-59-320 = 261.
                val mosaicOnX: Int = if (isFrontCamera) {
                    xMosaic * widthBitmapScaled / widthPreview
                } else {
                    widthBitmapScaled - xMosaic * widthBitmapScaled / widthPreview - edgeExtend
                }

                // Example: yMosaic 400 maps to 400*1280/2160 = 237.
                val mosaicOnY = yMosaic * heightBitmapScaled / heightPreview

                var xMosaicX2: Int
                var yMosaicY2: Int

                // Shifts the crop by half an edge and clamps it so the edgeExtend square stays
                // inside the canvas. Example: x 59 with edge 320 checks 59+320+160 = 539 against
                // width 960, so the result is 59+160 = 219; negative results become 0.
                xMosaicX2 =
                    if (mosaicOnX + edgeExtend + edgeExtend / 2 > frameMosaic.width) frameMosaic.width - edgeExtend
                    else if (mosaicOnX + edgeExtend / 2 > 0) mosaicOnX + edgeExtend / 2
                    else 0

                yMosaicY2 =
                    if (mosaicOnY + edgeExtend + edgeExtend / 2 > frameMosaic.height) frameMosaic.height - edgeExtend
                    else if (mosaicOnY + edgeExtend / 2 > 0) mosaicOnY + edgeExtend / 2
                    else 0


                // Cuts the overlay-sized square from the padded canvas at the clamped corner.
                val bmCurrentLeft =
                    Bitmap.createBitmap(
                        frameMosaic,
                        xMosaicX2,
                        yMosaicY2,
                        edgeExtend,
                        edgeExtend
                    )
                // The level is a quarter of the density, never below 3. Example: density 20 gives
                // 5, and density 8 gives 2, raised to 3.
                val mosaicLevel = if (densityMosaic / 4 > 3) densityMosaic / 4 else 3
                val bmMosaic = ImageUtils.getCroppedBitmap(ImageUtils.getMosaic(bmCurrentLeft, mosaicLevel))

                // Canvas and original share a centre, so the crop's offset from the canvas centre
                // places it on the original. Example: 960/2-219 = 261 and 720/2-261 = 99, matching
                // crop x 219 minus the 120 px left padding.
                val plusX = (frameMosaic.width / 2 - xMosaicX2)
                val plusY = (frameMosaic.height / 2 - yMosaicY2)
                val middleX = bmOrigin.width / 2 - plusX
                val middleY = bmOrigin.height / 2 - plusY

                val c2 = Canvas(bmOrigin)
                c2.drawBitmap(bmMosaic, middleX.toFloat(), middleY.toFloat(), null)
                // The pixelated square has already been drawn onto bmOrigin, so it can be released
                // right away.
                if (bmMosaic != null && !bmMosaic.isRecycled) {
                    bmMosaic.recycle()
                }
                val matrix = Matrix()
                // Flips the frame horizontally about its centre. The flip applies to every
                // processed frame, front or rear camera.
                matrix.postScale(-1f, 1f, (widthBitmap / 2).toFloat(), (heightBitmap / 2).toFloat())
                val b = Bitmap.createBitmap(
                    bmOrigin,
                    0,
                    0,
                    bmOrigin.width,
                    bmOrigin.height,
                    matrix,
                    true
                )
                if (frameMosaic != null && !frameMosaic.isRecycled) {
                    frameMosaic.recycle()
                }

                val timestampNs = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime())
                // copyPixelsToBuffer copies the pixels into a heap buffer sized by byteCount, so b
                // can be recycled once the VideoFrame wraps that buffer.
                val buffer: ByteBuffer = ByteBuffer.allocate(b.getByteCount())
                b.copyPixelsToBuffer(buffer)
                val videoBuffer: VideoFrame.Buffer = Rgba8888Buffer(buffer, b.width, b.height)
                val videoFrame = VideoFrame(videoBuffer, 0, timestampNs)
                if (!b.isRecycled) {
                    b.recycle()
                }
                return videoFrame
            } catch (e: Exception) {
                val timestampNs = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime())
                val bmOrigin = ImageUtils.convertNV21ToBitmap(frame.data, frame.width, frame.height, frame.rotation)
                val buffer: ByteBuffer = ByteBuffer.allocate(bmOrigin.getByteCount())
                bmOrigin.copyPixelsToBuffer(buffer)
                val videoBuffer: VideoFrame.Buffer = Rgba8888Buffer(
                    buffer,
                    bmOrigin.width,
                    bmOrigin.height
                )
                return VideoFrame(videoBuffer, 0, timestampNs)
            }

        }

        /**
         * Runs on the main thread after doInBackground. It delivers the frame and reopens the gate
         * checked by the preview listener.
         */
        override fun onPostExecute(result: VideoFrame) {
            videoCaptureListener?.onFrameCaptured(result)
            inProgressImage.set(false)
        }
    }

    /**
     * true switches to the mosaic controls and writes isChangedViewSmallAndLarge, whose observer
     * swaps the video sinks. The overlay is only shown if the switch is checked. false restores
     * the call controls, and INVISIBLE keeps the group's layout space.
     */
    private fun showLayoutMosaic(state: Boolean) {
        viewModel.isChangedViewSmallAndLarge.value = state
        if (state) {
            view?.findViewById<ImageView>(R.id.btnMosaic)?.visibility = View.GONE
            view?.findViewById<ConstraintLayout>(R.id.layoutController)?.visibility = View.GONE
            view?.findViewById<Group>(R.id.mosaicGroup)?.visibility = View.VISIBLE
            if (requireView().findViewById<Switch>(R.id.switchMosaicEnable)?.isChecked == true) {
                view?.findViewById<FrameLayout>(R.id.mosaicView)?.visibility = View.VISIBLE
            }
        } else {
            view?.findViewById<Group>(R.id.mosaicGroup)?.visibility = View.INVISIBLE
            view?.findViewById<ConstraintLayout>(R.id.layoutController)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.btnMosaic)?.visibility = View.VISIBLE
        }
    }

    /**
     * Waiting and calling layouts are mutually exclusive; exactly one of them is visible after
     * each call.
     */
    override fun showLayoutWaitingCall(isShow: Boolean) {
        if (isShow) {
            view?.findViewById<ConstraintLayout>(R.id.layoutWaiting)?.visibility = View.VISIBLE
            view?.findViewById<ConstraintLayout>(R.id.layoutCalling)?.visibility = View.GONE
        } else {
            view?.findViewById<ConstraintLayout>(R.id.layoutCalling)?.visibility = View.VISIBLE
            view?.findViewById<ConstraintLayout>(R.id.layoutWaiting)?.visibility = View.GONE
        }
    }

    override fun updateDuration() {
        view?.findViewById<TextView>(R.id.chronometer)?.text = formatDuration(seconds, minutes, hours)
    }

    /**
     * Hours appear only from one hour up. Example: 1,2,5 gives "01:02:05", and 0,7,3 gives
     * "07:03".
     */
    fun formatDuration(second: Int, minute: Int, hour: Int): String {
        return if (hour >= 1) {
            "${format(hour)}:${format(minute)}:${format(second)}"
        } else {
            "${format(minute)}:${format(second)}"
        }
    }

    /**
     * Pads values below 10 with a leading zero, so 5 becomes "05" and 12 stays "12".
     */
    private fun format(number: Int): String {
        return if (number >= 10) {
            number.toString()
        } else "0$number"
    }

    /**
     * Called when the remote video arrives, so the displayed duration counts from the moment the
     * other side's picture appears.
     */
    private fun startRecordTime() {
        view?.findViewById<TextView>(R.id.chronometer)?.visibility = View.VISIBLE
        startUpdateDuration()
    }

    /**
     * Starts the purchase-type and talk-time requests, then registers every observer that turns
     * view-model state into view changes. All of them use the fragment lifecycle except
     * isCloseConfirmMode, which uses viewLifecycleOwner.
     */
    override fun bindingData() {
        super.bindingData()
        // Uses handleName when it is neither null nor empty; otherwise falls back to targetUid.
        val name = if (!TextUtils.isEmpty(dataVideoCall?.handleName)) dataVideoCall?.handleName else dataVideoCall?.targetUid
        view?.findViewById<TextView>(R.id.tvNameOut)?.text = name
        view?.findViewById<TextView>(R.id.tv_name)?.text = name

        context?.let { viewModel.getPurchaseType(it, dataVideoCall?.webToken.toString()) }
        context?.let {
            viewModel.getTalkAbleTime(
                it,
                dataVideoCall?.webToken.toString(),
                ConstantTwilio.CallKind.VIDEO.valueKind
            )
        }

        // Values of 60 and above hide the bubble. 6 to 59 show the counter, and 5 or below swap it
        // for the alert. onTiktok lowers the value by one per tick, so the display follows the
        // countdown.
        viewModel.talkAbleTime.observe(this) {
            if (it != null) {
                if (it < 60) {
                    if (it <= 5) {
                        view?.findViewById<TextView>(R.id.timeCounter)?.visibility = View.GONE
                        view?.findViewById<TextView>(R.id.title)?.visibility = View.GONE
                        view?.findViewById<LinearLayout>(R.id.timeAlert)?.visibility = View.VISIBLE
                    } else {
                        view?.findViewById<TextView>(R.id.timeCounter)?.visibility = View.VISIBLE
                        view?.findViewById<TextView>(R.id.title)?.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.timeAlert)?.visibility = View.GONE
                        val time: String = it.toString()
                        val str = "残り: " + time + "秒"
                        val ssb = SpannableStringBuilder(str)

                        // The prefix before the number is four characters long, so the span covers
                        // only the digits. Example: "42" is bolded from index 4 to 6.
                        ssb.setSpan(
                            StyleSpan(Typeface.BOLD),
                            4,
                            (4 + time.length),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        view?.findViewById<TextView>(R.id.timeCounter)?.text = ssb
                    }
                    view?.findViewById<View>(R.id.bubbleViewVideo)?.visibility = View.VISIBLE
                } else {
                    view?.findViewById<View>(R.id.bubbleViewVideo)?.visibility = View.INVISIBLE
                }
            }
        }
        viewModel.paymentMethod.observe(this) {
            payWay = it.toString()
        }
        // A non-empty token starts the connection. onPermissionChoose sets the token only when
        // permission is granted. The room name comes from dataVideoCall, or from both ids when
        // that is empty.
        viewModel.accessToken.observe(this) {
            if (!TextUtils.isEmpty(it)) {
                val roomName: String? = if (!TextUtils.isEmpty(dataVideoCall!!.roomName)) {
                    dataVideoCall!!.roomName
                } else {
                    createRoomNameFromIds(dataVideoCall!!.myId!!, dataVideoCall!!.targetUid!!)
                }
                if (roomName != null) {
                    connectToRoom(roomName, it!!)
                }
            }
        }
        // The first click fades out the controls, and the second slides the thumbnail left by its
        // own width plus padding. The third brings the controls back and, if isAnimate, slides the
        // thumbnail back.
        viewModel.sateClickVideoView.observe(this) {
            when (it) {
                is ClickVideoViewState.FirstClick -> {
                    hideButtonController(true, false)
                }
                is ClickVideoViewState.SecondClick -> {
                    ObjectAnimator.ofFloat(
                        view?.findViewById<View>(R.id.thumbnailVideoView),
                        View.TRANSLATION_X,
                        0f,
                        -(resources.getDimensionPixelSize(R.dimen.padding_avatar_calling_12) + requireView().findViewById<VideoView>(
                            R.id.thumbnailVideoView
                        ).width.toFloat())
                    ).apply {
                        duration = 300
                    }.start()
                }
                is ClickVideoViewState.ThirdClick -> {
                    hideButtonController(false, it.isAnimate)
                }
                else -> {}
            }
        }
        // HiddenBuyPointDialog re-enables the point button that showBuyPointDialogCreditCard
        // disabled.
        viewModel.actionState.observe(this) {
            when (it) {
                is ActionVideoScreen.ShowBuyPointDialog -> showBuyPointDialogCreditCard()
                is ActionVideoScreen.HiddenBuyPointDialog -> btnPoint.isClickable = true
            }
        }
        // onResume sets the flag, and the observer re-attaches the video sinks and then clears it,
        // so the re-attach happens once per resume.
        viewModel.isOnResume.observe(this) {
            if (it) {
                changeThumbnailWithPrimaryView()
                viewModel.isOnResume.value = false
            }
        }
        // Progress is written only when it differs, so the seek bar's listener does not send the
        // same density back to the view model.
        viewModel.densityMosaic.observe(this) { density ->
            view?.findViewById<TextView>(R.id.tv_density_value)?.text = density.toString()
            if (requireView().findViewById<SeekBar>(R.id.seekBar_density).progress != density) {
                view?.findViewById<SeekBar>(R.id.seekBar_density)?.progress = density!!
            }

        }
        // Diameter is size percent of the primary view's diagonal. Example: 1080x1920 gives
        // sqrt(4852800) ≈ 2202, so size 25 gives 550 px. The centre is read before resizing so the
        // overlay grows around the same point.
        viewModel.sizeMosaic.observe(this) { size ->
            tv_size_value.text = size.toString()
            if (seekBar_size.progress != size) {
                seekBar_size.progress = size!!
            }
            // Stays zero, and is tried again on the next size change, while the primary view still
            // has zero width and height.
            if (maxRadiusMosaic == 0) {
                maxRadiusMosaic = sqrt(
                    requireView().findViewById<VideoView>(R.id.primaryVideoView).width.toDouble()
                                * requireView().findViewById<VideoView>(R.id.primaryVideoView).width.toDouble()
                            + requireView().findViewById<VideoView>(R.id.primaryVideoView).height.toDouble()
                                * requireView().findViewById<VideoView>(R.id.primaryVideoView).height.toDouble()
                ).toInt()
            }
            if (maxRadiusMosaic > 0) {
                val diameterMosaic = size * maxRadiusMosaic / 100
                mosaicView.visibility = if (size <= 0) View.GONE else View.VISIBLE
                val centerX = mosaicView.x + mosaicView.width / 2
                val centerY = mosaicView.y + mosaicView.height / 2

                mosaicView.layoutParams?.width = diameterMosaic
                mosaicView.layoutParams?.height = diameterMosaic

                mosaicView.x = centerX - diameterMosaic / 2
                mosaicView.y = centerY - diameterMosaic / 2
            }
        }
        // Switches the camera only when the loader disagrees with the flag. Mirroring follows the
        // camera side on whichever view currently shows the local track.
        viewModel.isFrontCamera.observe(this) {
            if (cameraLoader.isFrontCamera != it) {
                cameraLoader.switchCamera(it)
            }
            if (!viewModel.isChangedViewSmallAndLarge.value!!) requireView().findViewById<VideoView>(R.id.thumbnailVideoView).setMirror(it) else requireView().findViewById<VideoView>(
                R.id.primaryVideoView
            ).setMirror(it)
        }
        // Swaps the sinks and shows the overlay only when the local view is large and the mosaic
        // is enabled.
        viewModel.isChangedViewSmallAndLarge.observe(this) {
            changeThumbnailWithPrimaryView()
            mosaicView.visibility =
                if (it) if (viewModel.isMosaicEnable.value!!) View.VISIBLE else View.INVISIBLE else View.INVISIBLE
        }
        // Off states use the off icon at half opacity; a null value leaves the button unchanged.
        viewModel.isEnableMic.observe(this) {
            if (it != null) {
                if (it) {
                    requireView().findViewById<ImageView>(R.id.btnSwitchMic).loadImage(R.drawable.ic_mic_on)
                    requireView().findViewById<ImageView>(R.id.btnSwitchMic).alpha = 1f
                } else {
                    requireView().findViewById<ImageView>(R.id.btnSwitchMic).loadImage(R.drawable.ic_mic_off)
                    requireView().findViewById<ImageView>(R.id.btnSwitchMic).alpha = 0.5f
                }
            }
        }

        // The skin button's opacity follows the video state along with the video button.
        viewModel.isEnableVideo.observe(this) {
            if (it != null) {
                if (it) {
                    requireView().findViewById<ImageView>(R.id.btnSwitchVideo).loadImage(R.drawable.ic_video_on)
                    requireView().findViewById<ImageView>(R.id.btnSwitchVideo).alpha = 1f
                    requireView().findViewById<ImageView>(R.id.btnSkin).alpha = 1f

                } else {
                    requireView().findViewById<ImageView>(R.id.btnSwitchVideo).loadImage(R.drawable.ic_video_off)
                    requireView().findViewById<ImageView>(R.id.btnSwitchVideo).alpha = 0.5f
                    requireView().findViewById<ImageView>(R.id.btnSkin).alpha = 0.5f
                }
            }
        }
        viewModel.isLoading.observe(this) {
            if (it) showLoading() else hideLoading()
        }
        // Only one end-call confirmation panel exists; this flag alone decides whether it is
        // shown.
        viewModel.isCloseConfirmMode.observe(viewLifecycleOwner) {
            if (it) view?.findViewById<ConstraintLayout>(R.id.endCallLayoutVideo)?.visibility = View.VISIBLE
            else view?.findViewById<ConstraintLayout>(R.id.endCallLayoutVideo)?.visibility = View.GONE
        }
        // Accepts either a text or a string resource id. An unknown id or any other type turns
        // into empty text and shows nothing. The value is reset to "" after display so the same
        // message is not shown again when the observer fires again.
        viewModel.messageError.observe(this) {
            val message = when (it) {
                is String -> it
                is Int -> try {
                    getString(it)
                } catch (e: Exception) {
                    ""
                }
                else -> ""
            }
            if (!TextUtils.isEmpty(message)) {
                showAlertDialog(message)
                viewModel.messageError.value = ""
            }
        }
    }

    /**
     * While loading, every control on the calling screen stops taking clicks, including the tap
     * area on layoutCalling.
     */
    private fun showLoading() {
        view?.findViewById<RelativeLayout>(R.id.loading_view)?.visibility = View.VISIBLE
        setClickAbleToView(false)
    }

    private fun hideLoading() {
        view?.findViewById<RelativeLayout>(R.id.loading_view)?.visibility = View.GONE
        setClickAbleToView(true)
    }

    /**
     * Disables the point button before showing the dialog; the HiddenBuyPointDialog action turns
     * it back on. Nothing is shown when listPoint is empty.
     */
    private fun showBuyPointDialogCreditCard() {
        btnPoint.isClickable = false
        if (viewModel.listPoint.size > 0) {
            val listData: ArrayList<ItemPointData> = arrayListOf()
            for (itemPointData in viewModel.listPoint) {
                listData.add(itemPointData)
            }
            pointDialog = PointDialog.newInstance(ConstantTwilio.CallKind.VIDEO.valueKind, listData)
            pointDialog?.setOnDialogListener(BuyPointCreditCardListener(listData, this))
            pointDialog?.show(activity?.fragmentManager, "")
        }
    }

    /**
     * Releases the billing manager and clears the capture observer, then cancels a task still
     * running.
     */
    override fun onDestroy() {
        iabManager?.let {
            it.destroy()
            iabManager = null
        }
        videoCaptureObserver = null
        if (processDataTask != null) {
            if (processDataTask?.isCancelled == false) {
                processDataTask?.cancel(true)
                processDataTask = null
            }
        }
        super.onDestroy()
    }

    /**
     * Every handler checks isDoubleClick first, so repeated taps within its window do nothing.
     */
    private fun setOnClick() {
        view?.findViewById<ImageView>(R.id.btnPoint)?.setOnClickListener {
            if (payWay == "d") {
                context?.let {
                    viewModel.callSettingPoint(
                        it,
                        dataVideoCall?.webToken.toString(), 2,
                        ConstantTwilio.CallKind.VIDEO.valueKind
                    )
                }
            } else {
                showBuyPointDialog(
                    resources.getString(R.string.add_point_ask),
                    resources.getString(R.string.dialog_buy_point_point_up),
                    resources.getString(R.string.do_not_buy_point_now)
                )
            }
        }
        // Swapping views is only possible once a remote track exists.
        requireView().findViewById<VideoView>(R.id.thumbnailVideoView).setOnClickListener {
            if (!isDoubleClick()) {
                if (remoteVideoTrack != null) {
                    viewModel.onclickSmallView()
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.btnEndOut).setOnClickListener {
            if (!isDoubleClick()) {
                isManualDisconnect = true
                handleEndCall()
                room?.sid?.let { sid ->
                    postTwilioError(
                        sid, 0, "End call manual",
                        "VideoCallFragment TapEnd waiting"
                    )
                }

            }
        }
        requireView().findViewById<ImageView>(R.id.btnSwitchVideo).setOnClickListener {
            if (!isDoubleClick()) {
                viewModel.onClickSwitchVideo()
                switchVideo()
            }
        }
        requireView().findViewById<ImageView>(R.id.btnSwitchCamera).setOnClickListener {
            if (!isDoubleClick()) {
                viewModel.onClickSwitchCamera()
            }
        }
        // This button only opens the confirmation panel; the actual hang-up is the confirm button
        // below.
        requireView().findViewById<ImageView>(R.id.btnCallEnd).setOnClickListener {
            if (!isDoubleClick()) {
                viewModel.isCloseConfirmMode.value = true
            }
        }
        requireView().findViewById<ImageView>(R.id.btnCallEndConfirmVideo).setOnClickListener {
            if (!isDoubleClick()) {
                isManualDisconnect = true
                handleEndCall()
                room?.sid?.let { sid ->
                    postTwilioError(
                        sid, 0, "End call manual ",
                        "VideoCallFragment TapEnd"
                    )
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.btnSwitchMic).setOnClickListener {
            if (!isDoubleClick()) {
                viewModel.onClickSwitchMic()
                switchMic()
            }
        }
        // The end-call confirmation is hidden while the mosaic controls are shown, and the close
        // handler below shows it again if confirm mode is still on.
        requireView().findViewById<ImageView>(R.id.btnMosaic).setOnClickListener {
            if (!isDoubleClick()) {
                viewModel.onClickMosaicMode()
                showLayoutMosaic(true)
                if (viewModel.isCloseConfirmMode.value!!) view?.findViewById<ConstraintLayout>(R.id.endCallLayoutVideo)?.visibility =
                    View.GONE
            }
        }
        // Besides restoring the controls, re-applies the overlay visibility rule from the
        // isChangedViewSmallAndLarge observer, since showLayoutMosaic(false) leaves the overlay as
        // it was.
        requireView().findViewById<Button>(R.id.btnCloseMosaic).setOnClickListener {
            if (!isDoubleClick()) {
                viewModel.onClickCloseMosaic()
                showLayoutMosaic(false)
                requireView().findViewById<FrameLayout>(R.id.mosaicView).visibility =
                    if (viewModel.isChangedViewSmallAndLarge.value!!) if (viewModel.isMosaicEnable.value!!) View.VISIBLE else View.INVISIBLE else View.INVISIBLE
                if (viewModel.isCloseConfirmMode.value!!) view?.findViewById<ConstraintLayout>(R.id.endCallLayoutVideo)?.visibility =
                    View.VISIBLE
            }
        }
        requireView().findViewById<SeekBar>(R.id.seekBar_density).setOnSeekBarChangeListener(seekBarListener)
        requireView().findViewById<SeekBar>(R.id.seekBar_size).setOnSeekBarChangeListener(seekBarListener)
    }

    override fun onConnectFailure() {
        stopUpdateDuration()
    }

    /**
     * Stops the duration timer and closes the hosting activity.
     */
    override fun onDisconnected() {
        stopUpdateDuration()
        activity?.finish()
    }

    /**
     * Once the other participant leaves, the local side leaves the room too.
     */
    override fun onParticipantDisconnected() {
        room?.disconnect()
    }

    override fun onConnected() {}
    /**
     * Attaches the remote track straight to the primary view with mirroring on and starts the
     * visible call timer. The next changeThumbnailWithPrimaryView resets the mirroring to the
     * camera side and the current layout.
     */
    override fun addRemoteParticipantVideo(videoTrack: VideoTrack) {
        remoteVideoTrack = videoTrack
        requireView().findViewById<VideoView>(R.id.primaryVideoView).visibility = View.VISIBLE
        requireView().findViewById<VideoView>(R.id.primaryVideoView).setMirror(true)
        videoTrack.addSink(requireView().findViewById<VideoView>(R.id.primaryVideoView))
        startRecordTime()
    }

    override fun removeParticipantVideo(videoTrack: VideoTrack) {
        videoTrack.removeSink(view?.findViewById<VideoView>(R.id.primaryVideoView))
    }

    /**
     * The activity is finished first, then the timeout message is queued and a report is posted if
     * a room exists.
     */
    override fun onTimeOutWaiting() {
        activity?.finish()
        viewModel.messageError.value = getString(R.string.timeout_waiting)
        room?.let { postTwilioError(it.sid, 0, "Video time out waiting", "onTimeOutWaiting") }
    }

    override fun onResume() {
        super.onResume()
        viewModel.isOnResume.value = true
    }

    /**
     * Removes all four track-to-view pairings before re-adding, so each track ends up in exactly
     * one view. Only the view showing the local track is mirrored, and only for the front camera.
     */
    private fun changeThumbnailWithPrimaryView() {
        localVideoTrack?.removeSink(view?.findViewById<VideoView>(R.id.thumbnailVideoView))
        remoteVideoTrack?.removeSink(view?.findViewById<VideoView>(R.id.primaryVideoView))
        localVideoTrack?.removeSink(view?.findViewById<VideoView>(R.id.primaryVideoView))
        remoteVideoTrack?.removeSink(view?.findViewById<VideoView>(R.id.thumbnailVideoView))
        if (!viewModel.isChangedViewSmallAndLarge.value!!) {
            localVideoTrack?.addSink(view?.findViewById<VideoView>(R.id.thumbnailVideoView))
            remoteVideoTrack?.addSink(view?.findViewById<VideoView>(R.id.primaryVideoView))
        } else {
            localVideoTrack?.addSink(view?.findViewById<VideoView>(R.id.primaryVideoView))
            remoteVideoTrack?.addSink(view?.findViewById<VideoView>(R.id.thumbnailVideoView))
        }
        requireView().findViewById<VideoView>(R.id.thumbnailVideoView)
            .setMirror(!viewModel.isChangedViewSmallAndLarge.value!! && viewModel.isFrontCamera.value!!)
        requireView().findViewById<VideoView>(R.id.primaryVideoView)
            .setMirror(viewModel.isChangedViewSmallAndLarge.value!! && viewModel.isFrontCamera.value!!)
    }


    /**
     * Hiding fades five views over 300 ms and sets them INVISIBLE when the name's fade ends.
     * Showing sets them VISIBLE at once while their alpha animates from 0 to 1.
     */
    private fun hideButtonController(isHidden: Boolean, isAnimate: Boolean) {
        if (isHidden) {
            ObjectAnimator.ofFloat(view?.findViewById<View>(R.id.tv_name), View.ALPHA, 1f, 0f).apply {
                duration = 300
                start()
            }.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    requireView().findViewById<TextView>(R.id.tv_name).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.chronometer).visibility = View.INVISIBLE
                    requireView().findViewById<ImageView>(R.id.btnSwitchCamera).visibility = View.INVISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.layoutController).visibility = View.INVISIBLE
                    view?.findViewById<ImageView>(R.id.btnMosaic)?.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
            ObjectAnimator.ofFloat(view?.findViewById<View>(R.id.chronometer), View.ALPHA, 1f, 0f).apply {
                duration = 300
            }.start()
            ObjectAnimator.ofFloat(view?.findViewById<View>(R.id.btnSwitchCamera), View.ALPHA, 1f, 0f).apply {
                duration = 300
            }.start()
            ObjectAnimator.ofFloat(view?.findViewById<View>(R.id.layoutController), View.ALPHA, 1f, 0f).apply {
                duration = 300
            }.start()
            ObjectAnimator.ofFloat(view?.findViewById<View>(R.id.btnMosaic), View.ALPHA, 1f, 0f).apply {
                duration = 300
            }.start()
        } else {
            if (isAnimate) {
                ObjectAnimator.ofFloat(
                    view?.findViewById<View>(R.id.thumbnailVideoView),
                    View.TRANSLATION_X,
                    -(resources.getDimensionPixelSize(R.dimen.padding_avatar_calling_12) + requireView().findViewById<VideoView>(
                        R.id.thumbnailVideoView
                    ).width.toFloat()),
                    0f
                ).apply {
                    duration = 300
                }.start()
            }
            ObjectAnimator.ofFloat(view?.findViewById<View>(R.id.tv_name), View.ALPHA, 0f, 1f).apply {
                duration = 300
            }.start()
            ObjectAnimator.ofFloat(view?.findViewById<View>(R.id.chronometer), View.ALPHA, 0f, 1f).apply {
                duration = 300
            }.start()
            ObjectAnimator.ofFloat(view?.findViewById<View>(R.id.btnSwitchCamera), View.ALPHA, 0f, 1f).apply {
                duration = 300
            }.start()
            ObjectAnimator.ofFloat(view?.findViewById<View>(R.id.layoutController), View.ALPHA, 0f, 1f).apply {
                duration = 300
            }.start()
            ObjectAnimator.ofFloat(view?.findViewById<View>(R.id.btnMosaic), View.ALPHA, 0f, 1f).apply {
                duration = 300
            }.start()
            requireView().findViewById<TextView>(R.id.tv_name).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.chronometer).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btnSwitchCamera).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.layoutController).visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.btnMosaic)?.visibility = View.VISIBLE
        }
    }

    /**
     * Covers leaving without pressing an end button: the call is ended, reported and the sync data
     * cleared. Manual paths skip this because they set isManualDisconnect.
     */
    override fun onDestroyView() {
        if (!isManualDisconnect) {
            handleEndCall()
            room?.sid?.let {
                postTwilioError(
                    it, 0, "destroy view",
                    "VideoCallFragment onDestroyView"
                )
            }
            syncTwilio.clearData()
        }
        super.onDestroyView()
    }

    /**
     * When stateCalling is not 1 (or is null), a positive secondCount is reported through
     * callSuccess; otherwise disconnect gets true only for outgoing calls. When it is 1,
     * disconnect always gets true. The base class teardown runs last in every case.
     */
    override fun handleEndCall() {
        if (viewModel.stateCalling.value == null || viewModel.stateCalling.value != 1) {
            if (secondCount > 0) {
                syncTwilio.callSuccess(secondCount)
            } else {
                syncTwilio.disconnect(dataVideoCall?.callType == ConstantTwilio.CallType.OUTGOING)
            }
        } else {
            syncTwilio.disconnect(true)
        }
        super.handleEndCall()
    }

    /**
     * Granting permission writes the call token into accessToken, which triggers the accessToken
     * observer that connects to the room.
     */
    override fun onPermissionChoose(granted: Boolean) {
        if (granted) {
            viewModel.accessToken.value = dataVideoCall?.twilioCallToken
        } else {
            showDialogErrorPermissionVideoCall()
            room?.sid?.let {
                postTwilioError(
                    it, 0, "Don't have permision",
                    "OnPermissionChoose"
                )
            }
        }
    }

    /**
     * Uses the stored video setting's upstream bitrate. Without a stored setting it finishes the
     * activity and returns 0.
     */
    override val maxVideoBitrate: Int get() {
        val maxVideoBitrate = Prefs.getInstance(context).videoSetting
        if (maxVideoBitrate == null) {
            activity?.finish()
            return 0
        }
        return maxVideoBitrate.male.bitrate.upstream.toInt()
    }

    /**
     * Same lookup as maxVideoBitrate but returns the downlink value, with 0 when settings are
     * missing.
     */
    override val maxSubscriptionBitrate: Long get() {
        val maxVideoBitrate = Prefs.getInstance(context).videoSetting
        if (maxVideoBitrate == null) {
            activity?.finish()
            return 0L
        }
        return maxVideoBitrate!!.male.bitrate.downlink
    }

    /**
     * Counts the remaining talk time down by one per tick; a null value stays null.
     */
    override fun onTiktok() {
        viewModel.talkAbleTime.value = viewModel.talkAbleTime.value?.minus(1)
    }

    /**
     * The buy-point dialog's selected purchase goes straight to the billing manager.
     */
    override fun getResult(result: PurchaseModel?) {
        startQuickBuyPoint(result)
    }

    override fun onError() {
        viewModel.messageError.postValue(R.string.not_connected_internet)
    }

    fun startQuickBuyPoint(data: PurchaseModel?) {
        iabManager?.createNewPurchaseSession(data)
    }

    /**
     * After a completed purchase the remaining talk time is fetched again, so the countdown
     * observer shows the extended time.
     */
    private fun initIAB() {
        iabManager = IabManager(activity, false, object :
            IabManagerCallBack {
            override fun initIabFailure() {
            }

            override fun buyComplete(point: Int) {
                dataVideoCall?.webToken?.let {
                    viewModel.getTalkAbleTime(
                        context!!,
                        it,
                        ConstantTwilio.CallKind.VIDEO.valueKind
                    )
                }
            }

            override fun showLoadingDialog() {
            }

            override fun hideLoadingDialog() {
            }

        })
    }

    /**
     * The fragment registers itself as the callback, so the choice comes back through getResult or
     * onError.
     */
    fun showBuyPointDialog(title: String?, introContent: String?, cancelText: String?) {
        dialogBuyPoint = DialogBuyPoint.newInstance(title, introContent, cancelText, true)
        dialogBuyPoint?.let { it.setCallback(this) }
        dialogBuyPoint?.show(activity?.fragmentManager, "BUYPOINT")
    }

    /**
     * Toggled together by showLoading and hideLoading.
     */
    private fun setClickAbleToView(value: Boolean) {
        requireView().findViewById<ImageView>(R.id.btnMosaic).isClickable = value
        requireView().findViewById<ImageView>(R.id.btnCallEnd).isClickable = value
        requireView().findViewById<ImageView>(R.id.btnSwitchMic).isClickable = value
        requireView().findViewById<ImageView>(R.id.btnSwitchCamera).isClickable = value
        requireView().findViewById<ImageView>(R.id.btnSwitchVideo).isClickable = value
        requireView().findViewById<ImageView>(R.id.btnPoint).isClickable = value
        requireView().findViewById<VideoView>(R.id.thumbnailVideoView).isClickable = value
        requireView().findViewById<ImageView>(R.id.btnSkin).isClickable = value
        requireView().findViewById<ConstraintLayout>(R.id.layoutCalling).isClickable = value
    }

    /**
     * Converts with convertNV21ToBitmap2 and copies the RGBA pixels into a new heap buffer for the
     * unprocessed path.
     */
    private fun getVideoBuffer(twilioFrame: TwilioFrame): VideoFrame.Buffer {
        val bmOrigin = ImageUtils.convertNV21ToBitmap2(
            twilioFrame.data,
            twilioFrame.width,
            twilioFrame.height,
            twilioFrame.rotation
        )
        val buffer: ByteBuffer = ByteBuffer.allocate(bmOrigin.getByteCount())
        bmOrigin.copyPixelsToBuffer(buffer)
        return Rgba8888Buffer(
            buffer,
            bmOrigin.width,
            bmOrigin.height
        )
    }

    /**
     * Reports only while the fragment is attached and both the message and myId are non-null; the
     * error code is sent as text.
     */
    override fun postTwilioError(sid: String, code: Int, message: String?, function: String) {
        message?.let { msg ->
            if (isAdded)
                dataVideoCall?.myId?.let {
                    viewModel.postTwilioError(
                        requireContext(), sid,
                        code.toString(), msg, it, function
                    )
                }
        }
    }

    /**
     * Dismissing the dialog also clears messageError.
     */
    private fun showAlertDialog(message: String) {
        BaseDialog(requireActivity())
            .setMessage(message)
            .setOnDismiss(object : BaseDialog.OnDialogListener {
                override fun onDismiss() {
                    viewModel.messageError.value = ""
                }

            })
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}
