/*
 * Plays one looping video inside a fragment through CustomScalableVideoView, driven by the host
 * through public methods. playVideo binds the view, sets the data source and prepares
 * asynchronously. The info, prepared and size-change callbacks then set isPrepared, isPlayed and
 * hasSetVideoSize, hide the progress bar, seek to currentPosition and, if canPlayVideo is set,
 * start playback muted. currentPosition is the shared resume point: pause, pauseVideo, onPause and
 * the full-screen result write it, and resumeVideo and onResume seek back to it. isStopped records
 * a reset made before the video was ready, so the next ready callback sets canPlayVideo again.
 */
package com.renvalin.fateyandroid.fragment.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FullScreenVideoActivity;
import com.renvalin.fateyandroid.custom.listener.event.ChangeVolumeEvent;
import com.renvalin.fateyandroid.custom.view.CustomScalableVideoView;
import com.renvalin.fateyandroid.custom.view.CustomSwipeViewPager;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.RLog;

import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;

public class FemaleDetailVideoFragment extends BaseSupportFragment {
    public static FemaleDetailVideoFragment newInstance() {
        return new FemaleDetailVideoFragment();
    }

    /**
     * Passed in through playVideo. onShowMedia runs when the video area is tapped after the first
     * preparation, and onHideComment runs when playback starts in onPrepared.
     */
    public interface OnControlVideo {
        void onShowMedia();

        void onHideComment();

        void canSwipe(CustomSwipeViewPager.SwipeDirection swipeDirection);
    }

    /**
     * Fired from initData. playVideo relies on rootView, which initView sets.
     */
    public interface OnInitDoneListener {
        void onInitDone();
    }

    private OnInitDoneListener initDoneListener;
    private OnControlVideo onControlVideo;

    private View rootView;
    private String url;
    private ProgressBar pbVideoLoading;
    private ImageView ivBlurVideo;
    private FrameLayout flVideo;

    /**
     * Null until playVideo binds it, and null again after resetVideo stops a prepared player or
     * after releaseVideo. start, pause, getDuration, getCurrentPosition, seekTo, isPlaying,
     * showCaptureVideo, hiddenCaptureVideo and fullScreen dereference it directly, so call them
     * only while it is bound.
     */
    public CustomScalableVideoView svvPlayVideo;


    /**
     * Resume point in milliseconds. playVideo sets it to 0, so a setCurrentPosition made before
     * playVideo is lost. One made after playVideo and before preparation is used in onPrepared.
     */
    private int currentPosition = 0;
    /**
     * Decides whether onPrepared and resumeVideo may start playback. pauseVideo clears it, and a
     * ready callback after a pending reset sets it.
     */
    private boolean canPlayVideo = false;
    /**
     * True after preparation, after rendering starts and after buffering ends. False while
     * buffering.
     */
    private boolean isPrepared = false;
    /**
     * Set in the first onPrepared and never cleared here. It gates the tap handler.
     */
    private boolean isPlayed = false;
    /**
     * Set only when a non-zero video size is reported. Seeks to currentPosition wait for it.
     */
    private boolean hasSetVideoSize = false;

    /**
     * Set by resetVideo when the player was not yet prepared, and cleared by the next
     * rendering-start, buffering-end or prepared callback.
     */
    private boolean isStopped = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_female_detail_video, container, false);
    }

    @Override
    public void initView(View view) {
        rootView = view;

        pbVideoLoading = view.findViewById(R.id.pbVideoLoading);
        // Stays visible until rendering starts or buffering ends.
        pbVideoLoading.setVisibility(View.VISIBLE);

        ivBlurVideo = view.findViewById(R.id.ivBlurVideo);
        ivBlurVideo.setVisibility(View.GONE);

        flVideo = view.findViewById(R.id.flVideo);
        flVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPlayed becomes true only in playVideo's prepared callback, after
                // onControlVideo has been set.
                if (isPlayed) {
                    onControlVideo.onShowMedia();
                }
            }
        });
    }

    @Override
    public void initData() {
        if (initDoneListener != null) {
            initDoneListener.onInitDone();
        }
    }

    public void setLoadingVisibility(int visibility) {
        pbVideoLoading.setVisibility(visibility);
    }

    public void setCanPlayVideo(boolean canPlayVideo) {
        this.canPlayVideo = canPlayVideo;
    }

    public void setVideoUrl(String videoUrl) {
        this.url = videoUrl;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void playVideo(OnControlVideo onControlVideo) {
        if (url == null) {
            return;
        }

        try {
            this.onControlVideo = onControlVideo;

            // Each playVideo call starts from position 0, with no prepared state and no known
            // size.
            currentPosition = 0;
            isPrepared = false;
            hasSetVideoSize = false;

            svvPlayVideo = rootView.findViewById(R.id.svvPlayVideo);
            svvPlayVideo.setDataSource(getContext(), Uri.parse(url));
            svvPlayVideo.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // Rendering start and buffering end mean playable frames are present.
                    // Buffering start shows the spinner and marks the player unprepared, so
                    // resumeVideo does nothing until buffering ends.
                    if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                        pbVideoLoading.setVisibility(View.GONE);
                        isPrepared = true;

                        if (isStopped) {
                            canPlayVideo = true;
                            isStopped = false;
                        }
                    }

                    if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
                        pbVideoLoading.setVisibility(View.VISIBLE);
                        isPrepared = false;
                    }

                    if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
                        pbVideoLoading.setVisibility(View.GONE);
                        isPrepared = true;

                        if (isStopped) {
                            canPlayVideo = true;
                            isStopped = false;
                        }
                    }

                    return false;
                }
            });
            svvPlayVideo.prepareAsync(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (isStopped) {
                        canPlayVideo = true;
                        isStopped = false;
                    }

                    isPrepared = true;
                    isPlayed = true;

                    // The video repeats, so playback never reaches a completion state.
                    svvPlayVideo.getMediaPlayer().setLooping(true);

                    // The player seeks here only if a non-zero position was set and the size is
                    // already known. Otherwise the size-change callback seeks once isPrepared is
                    // true.
                    if (currentPosition > 0 && hasSetVideoSize) {
                        mp.seekTo(currentPosition);
                    }

                    if (canPlayVideo) {
                        svvPlayVideo.getMediaPlayer().start();
                        // Playback starts muted. Sound is set only by a ChangeVolumeEvent.
                        svvPlayVideo.getMediaPlayer().setVolume(0, 0);
                        onControlVideo.onHideComment();
                    }
                }
            });

            // The size listener is attached only if a player exists right after prepareAsync.
            if (svvPlayVideo.getMediaPlayer() != null) {
                svvPlayVideo.getMediaPlayer().setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        svvPlayVideo.onVideoSizeChanged(mp, width, height);
                        // A width or height of 0 means the size is not known yet, so no seek is
                        // made.
                        if (width == 0 || height == 0) {
                            return;
                        }

                        hasSetVideoSize = true;
                        if (isPrepared) {
                            svvPlayVideo.getMediaPlayer().seekTo(currentPosition);
                        }
                    }
                });
            }

        } catch (IOException e) {
            // A failed data source or prepare is only logged. The flags stay reset and the
            // progress bar stays visible.
            RLog.d(e.getMessage());
        } catch (IllegalStateException e) {
            RLog.d(e.getMessage());
        } catch (IllegalArgumentException e) {
            RLog.d(e.getMessage());
        }
    }

    /**
     * Does nothing until the video is prepared, and while it is buffering. It seeks first, so the
     * stored position is used even when canPlayVideo stops playback from starting.
     */
    public void resumeVideo() {
        if (svvPlayVideo == null) {
            return;
        }

        if (svvPlayVideo.getMediaPlayer() == null || !isPrepared) {
            return;
        }

        if (hasSetVideoSize) {
            svvPlayVideo.getMediaPlayer().seekTo(currentPosition);
        }

        if (canPlayVideo) {
            svvPlayVideo.getMediaPlayer().start();
        }
    }

    public int pauseVideo() {
        // Cleared even when nothing is playing, so a prepare still in progress will not start
        // playback on its own.
        canPlayVideo = false;
        if (svvPlayVideo == null
                || svvPlayVideo.getMediaPlayer() == null
                || !svvPlayVideo.getMediaPlayer().isPlaying()) {
            // When nothing is playing, the last stored position is returned and the player is left
            // as it is.
            return currentPosition;
        }

        pbVideoLoading.setVisibility(View.GONE);

        svvPlayVideo.getMediaPlayer().pause();
        currentPosition = svvPlayVideo.getMediaPlayer().getCurrentPosition();
        return currentPosition;
    }

    /**
     * Before preparation it only marks isStopped. After that it stops and resets the player and
     * drops the view reference, so playVideo must be called again to play.
     */
    public void resetVideo(boolean needRestartPosition) {
        if (svvPlayVideo.getMediaPlayer() == null || !isPrepared) {
            isStopped = true;
        } else {
            svvPlayVideo.getMediaPlayer().stop();
            svvPlayVideo.getMediaPlayer().reset();
            svvPlayVideo = null;
        }

        if (needRestartPosition) {
            currentPosition = 0;
        }
    }

    /**
     * Safe to call repeatedly: a second call finds the view null and only clears the position if
     * asked.
     */
    public void releaseVideo(boolean needRestartPosition) {
        if (svvPlayVideo != null) {
            svvPlayVideo.release();
            svvPlayVideo = null;
        }

        if (needRestartPosition) {
            currentPosition = 0;
        }
    }

    /**
     * Replaces the video with a still image. The frame is captured only when prepared, otherwise
     * the image view shows whatever it held before.
     */
    public void showCaptureVideo() {
        svvPlayVideo.setVisibility(View.INVISIBLE);
        ivBlurVideo.setVisibility(View.VISIBLE);
        if (isPrepared) {
            ivBlurVideo.setImageBitmap(makeBitmapCenter(svvPlayVideo.getBitmap()));
        }
    }

    /**
     * Example: a 1280x720 frame gives a 720 dimension, and ThumbnailUtils.extractThumbnail crops
     * it to a centred 720x720 square.
     */
    private Bitmap makeBitmapCenter(Bitmap bitmap) {
        int dimension = getSquareCropDimensionForBitmap(bitmap);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, dimension, dimension);
        return bitmap;
    }

    public int getSquareCropDimensionForBitmap(Bitmap bitmap) {
        return Math.min(bitmap.getWidth(), bitmap.getHeight());
    }

    public void hiddenCaptureVideo() {
        svvPlayVideo.setVisibility(View.VISIBLE);
        ivBlurVideo.setVisibility(View.GONE);
    }

    public void setInitDoneListener(OnInitDoneListener initDoneListener) {
        this.initDoneListener = initDoneListener;
    }

    public void start() {
        if ((svvPlayVideo.getMediaPlayer() != null)) {
            svvPlayVideo.getMediaPlayer().start();
        }
    }

    public void pause() {
        if ((svvPlayVideo.getMediaPlayer() != null)) {
            svvPlayVideo.getMediaPlayer().pause();

            currentPosition = svvPlayVideo.getMediaPlayer().getCurrentPosition();
        }
    }

    public int getDuration() {
        int duration = 0;
        if ((svvPlayVideo.getMediaPlayer() != null)) {
            duration = svvPlayVideo.getMediaPlayer().getDuration();
        }
        return duration;
    }

    public int getCurrentPosition() {
        int position = 0;
        if ((svvPlayVideo.getMediaPlayer() != null)) {
            position = svvPlayVideo.getMediaPlayer().getCurrentPosition();
        }
        return position;
    }

    public void seekTo(int position) {
        if (svvPlayVideo.getMediaPlayer() != null) {
            svvPlayVideo.getMediaPlayer().seekTo(position);
        }
    }

    public boolean isPlaying() {
        return svvPlayVideo.getMediaPlayer() != null && svvPlayVideo.getMediaPlayer().isPlaying();
    }

    /**
     * Sends the URL, the current position and whether it is playing. Result code 1003 brings the
     * position back through onActivityResult.
     */
    public void fullScreen() {
        Intent intent = new Intent(getActivity(), FullScreenVideoActivity.class);
        intent.putExtra("female_video_url", url);
        intent.putExtra("female_video_position", svvPlayVideo.getMediaPlayer().getCurrentPosition());
        intent.putExtra("female_video_state", svvPlayVideo.getMediaPlayer().isPlaying());
        startActivityForResult(intent, 1003);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Seeks only when not playing, so the saved position is restored without jumping a running
        // video.
        if (svvPlayVideo != null && svvPlayVideo.getMediaPlayer() != null) {
            if (!svvPlayVideo.getMediaPlayer().isPlaying()) {
                svvPlayVideo.getMediaPlayer().seekTo(currentPosition);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (svvPlayVideo != null && svvPlayVideo.getMediaPlayer() != null) {
            // The position is saved even when paused, so onResume and resumeVideo return to the
            // same frame.
            currentPosition = svvPlayVideo.getMediaPlayer().getCurrentPosition();
            if (svvPlayVideo.getMediaPlayer().isPlaying()) {
                svvPlayVideo.getMediaPlayer().pause();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1003: returning from the full screen player
        if (resultCode == Activity.RESULT_OK && requestCode == 1003) {
            Bundle bundle = data.getExtras();
            // The new position is not applied here. It takes effect at the next onResume,
            // resumeVideo or prepared seek.
            currentPosition = bundle.getInt("female_video_position");
        }
    }

    @Subscribe
    public void onVolumeKeyPressed(ChangeVolumeEvent event) {
        // The same level is applied to both the left and right channels. Without a bound player
        // the event is ignored.
        float volume = event.getVolume();
        if (svvPlayVideo != null && svvPlayVideo.getMediaPlayer() != null) {
            svvPlayVideo.getMediaPlayer().setVolume(volume, volume);
        }
    }
}
