/*
 * Plays one video full screen from the address in the launching intent, starting at the position
 * passed with it, and hands the last position back as the activity result when the screen closes.
 * initData reads the extras, builds the VideoController, and then calls playVideo, which prepares
 * the player asynchronously. The shared position field is written on seek, pause, onPause and
 * back, and read on start, resume, prepare and size change. isPrepared follows loading and
 * buffering so back knows when the player can be asked for its position, while isPlayed turns on
 * tap handling and resume behaviour after the first prepare.
 */
package com.renvalin.fateyandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.view.CustomScalableVideoView;
import com.renvalin.fateyandroid.custom.view.VideoController;
import com.renvalin.fateyandroid.utils.RLog;

import java.io.IOException;

public class FullScreenVideoActivity extends BaseAppCompatActivity implements VideoController.MediaPlayerControl, View.OnClickListener {
    private String urlVideo = "";
    private FrameLayout flPlayVideo;
    private CustomScalableVideoView svvPlayVideo;
    private VideoController videoController;
    private ProgressBar pbVideoLoading;
    /**
     * Playback position in milliseconds, as MediaPlayer reports it; it begins as the value passed
     * in the intent and is what back() returns to the caller.
     */
    private int position = 0;
    /**
     * True once prepared, on rendering start and on buffering end; false before prepare and while
     * buffering.
     */
    private boolean isPrepared = false;
    /**
     * Set only in onPrepared and never cleared, so it marks that the player has been prepared at
     * least once.
     */
    private boolean isPlayed = false;
    /**
     * initialize view
     **/
    @Override
    public void initView() {
        setContentView(R.layout.activity_full_screen_video);
        svvPlayVideo = (CustomScalableVideoView) findViewById(R.id.fsvvPlayVideo);
        flPlayVideo = findViewById(R.id.flPlayVideo);
        pbVideoLoading = findViewById(R.id.pbVideoLoading);
        flPlayVideo.setOnClickListener(this);
    }

    /**
     * initialize data
     **/
    @Override
    public void initData() {
        // A missing string extra yields null, which makes playVideo do nothing; a missing position
        // yields 0 from getInt.
        urlVideo = getIntent().getExtras().getString("female_video_url");
        position = getIntent().getExtras().getInt("female_video_position");
        // The controller must exist before playVideo, because onPrepared calls
        // videoController.show().
        initControlMedia();
        playVideo();
    }

    /**
     * Play video
     **/
    public void playVideo() {
        if (urlVideo != null) {
            try {
                isPrepared = false;
                svvPlayVideo.setDataSource(this, Uri.parse(urlVideo));
                // The spinner and isPrepared follow buffering: they show and clear while data is
                // fetched, then hide and set again when frames render or buffering ends; returning
                // false reports the event as not handled.
                svvPlayVideo.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what){
                            pbVideoLoading.setVisibility(View.GONE);
                            isPrepared = true;
                        }
                        if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what){
                            pbVideoLoading.setVisibility(View.VISIBLE);
                            isPrepared = false;
                        }
                        if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what){
                            pbVideoLoading.setVisibility(View.GONE);
                            isPrepared = true;
                        }
                        return false;
                    }
                });
                // When preparation finishes, looping is turned on, the player is started, moved to
                // the saved position and paused at once, so the screen opens paused at that point
                // until the user presses play on the controller.
                svvPlayVideo.prepareAsync(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        pbVideoLoading.setVisibility(View.GONE);
                        isPrepared = true;
                        isPlayed = true;
                        svvPlayVideo.getMediaPlayer().setLooping(true);
                        svvPlayVideo.getMediaPlayer().start();
                        svvPlayVideo.getMediaPlayer().seekTo(position);
                        svvPlayVideo.getMediaPlayer().pause();
                        videoController.show();

                    }
                });
                // The view is told about size changes so it can rescale, and once the video has
                // real, nonzero dimensions a prepared player is moved back to the saved position.
                if (svvPlayVideo != null && svvPlayVideo.getMediaPlayer() != null) {
                    svvPlayVideo.getMediaPlayer().setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                            svvPlayVideo.onVideoSizeChanged(mp, width, height);
                            if (width != 0 && height != 0) {
                                if (isPrepared) {
                                    svvPlayVideo.getMediaPlayer().seekTo(position);
                                }
                            }
                        }
                    });
                }
            } catch (IOException e) {
                // Each of the three failures is only logged and the spinner hidden; the activity
                // stays open with nothing playing.
                RLog.d(e.getMessage());
                pbVideoLoading.setVisibility(View.GONE);
            } catch (IllegalStateException ise) {
                RLog.d(ise.getMessage());
                pbVideoLoading.setVisibility(View.GONE);
            } catch (IllegalArgumentException iae) {
                RLog.d(iae.getMessage());
                pbVideoLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Create video controller
     **/
    private void initControlMedia() {
        videoController = new VideoController(this, true);
        // The controller drives playback through this activity's MediaPlayerControl methods below.
        videoController.setMediaPlayer(this);
        videoController.setZoomOut(true);
        videoController.setAnchorView(flPlayVideo);
    }

    @Override
    public void start() {
        // Playback resumes from the stored position, which changes on seek, pause() and onPause(),
        // not while playing.
        if (svvPlayVideo.getMediaPlayer() != null) {
            svvPlayVideo.start();
            svvPlayVideo.seekTo(position);
        }
    }

    @Override
    public void pause() {
        if (svvPlayVideo.getMediaPlayer() != null) {
            // The position is saved before pausing so the next start() resumes from the same
            // point.
            position = svvPlayVideo.getMediaPlayer().getCurrentPosition();
            svvPlayVideo.pause();
        }
    }

    @Override
    public int getDuration() {
        if (svvPlayVideo.getMediaPlayer() != null) {
            return svvPlayVideo.getMediaPlayer().getDuration();
        } else {
            // Without a player, the duration and position are reported as 0.
            return 0;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (svvPlayVideo.getMediaPlayer() != null) {
            return svvPlayVideo.getMediaPlayer().getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public void seekTo(int pos) {
        if (svvPlayVideo.getMediaPlayer() != null) {
            svvPlayVideo.getMediaPlayer().seekTo(pos);
            // The saved position changes only when a player exists to seek.
            position = pos;
        }
    }

    @Override
    public boolean isPlaying() {
        return svvPlayVideo.getMediaPlayer() != null && svvPlayVideo.getMediaPlayer().isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Buffering progress is not reported, so the controller always receives 0.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public void fullScreen() {
        // The controller's full-screen button leaves this screen the same way Back does, returning
        // the current position.
        back();
    }

    @Override
    public void onHide() {

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flPlayVideo:
                // Taps are ignored until the first prepare, so the controller cannot be toggled
                // while loading.
                if (isPlayed) {
                    if (videoController.isShowing()) {
                        videoController.hide();
                    } else {
                        videoController.show();
                    }
                }

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (svvPlayVideo != null && svvPlayVideo.getMediaPlayer() != null) {
            // Returning to the screen moves the player back to the saved position and shows the
            // controller, but only after a prepare has happened.
            if (isPlayed) {
                svvPlayVideo.getMediaPlayer().seekTo(position);
                videoController.show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (svvPlayVideo != null && svvPlayVideo.getMediaPlayer() != null) {
            // The position is saved whether or not the video is playing, so onResume and back()
            // use the latest point.
            position = svvPlayVideo.getMediaPlayer().getCurrentPosition();
            if (svvPlayVideo.getMediaPlayer().isPlaying()) {
                svvPlayVideo.getMediaPlayer().pause();
            }
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        Intent intent = new Intent();
        // While not prepared (still loading or buffering), the stored position is returned as is;
        // for example, launched with 5000 and closed before preparing, the result carries 5000.
        if (isPrepared){
            position = svvPlayVideo.getMediaPlayer().getCurrentPosition();
        }
        // The result uses the same key the caller passed in, so it can feed the value straight
        // back on the next launch.
        intent.putExtra("female_video_position", position);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onAllowSwipe() {

    }

    @Override
    public void onDisableSwipe() {

    }
}
