/*
 * Stand-in for SimpleExoPlayer of ExoPlayer's old 2.x API (no served version has it), written from the calls
 * of AdultVideoFragment. It plays through android.media.MediaPlayer and reports its states to its listeners:
 * prepare goes to STATE_BUFFERING (loading), then STATE_READY (playing if play-when-ready), STATE_ENDED at
 * the end unless repeat is on; errors go to onPlayerError; seeks end with onSeekProcessed.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    private final Context context;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (state == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        reportState();
    }

    public void setRepeatMode(int repeatMode) {
        if (this.repeatMode == repeatMode) {
            return;
        }
        this.repeatMode = repeatMode;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(repeatMode == REPEAT_MODE_ONE);
        }
        for (EventListener l : listeners) {
            l.onRepeatModeChanged(repeatMode);
        }
    }

    /**
     * resetPosition and resetState are ignored here: the MediaPlayer is always reset and opened
     * again from the start, whereas ExoPlayer keeps the current position when resetPosition is
     * false.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(mp -> onPrepared());
            mediaPlayer.setOnCompletionListener(mp -> onCompletion());
            mediaPlayer.setOnSeekCompleteListener(mp -> onSeekComplete());
            mediaPlayer.setOnInfoListener((mp, what, extra) -> onInfo(what));
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                fail(new ExoPlaybackException("playback error " + what + "/" + extra, null));
                return true;
            });
        } else {
            mediaPlayer.reset();
        }
        mediaPlayer.setLooping(repeatMode == REPEAT_MODE_ONE);
        setState(STATE_BUFFERING);
        setLoading(true);
        try {
            mediaPlayer.setDataSource(context, mediaSource.getUri(), mediaSource.getDataSourceFactory().getRequestHeaders());
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(new ExoPlaybackException("can't open " + mediaSource.getUri(), e));
        }
    }

    /**
     * This stub seeks only in STATE_READY or STATE_ENDED, and always to 0; ExoPlayer takes the
     * call in any state and seeks to the window's default position.
     */
    public void seekToDefaultPosition() {
        if (mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED)) {
            mediaPlayer.seekTo(0);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = STATE_IDLE;
        listeners.clear();
    }

    private void onPrepared() {
        setLoading(false);
        setState(STATE_READY);
        if (playWhenReady) {
            mediaPlayer.start();
        }
    }

    private void onCompletion() {
        if (repeatMode != REPEAT_MODE_ONE) {
            setState(STATE_ENDED);
        }
    }

    private void onSeekComplete() {
        if (state == STATE_ENDED) {
            setState(STATE_READY);
            if (playWhenReady) {
                mediaPlayer.start();
            }
        }
        for (EventListener l : listeners) {
            l.onSeekProcessed();
        }
    }

    private boolean onInfo(int what) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setState(STATE_READY);
        }
        return false;
    }

    private void fail(ExoPlaybackException e) {
        setLoading(false);
        // The state drops to STATE_IDLE here without an onPlayerStateChanged call, while ExoPlayer
        // also reports the move to STATE_IDLE to its listeners when playback fails.
        state = STATE_IDLE;
        for (EventListener l : listeners) {
            l.onPlayerError(e);
        }
    }

    private void setLoading(boolean loading) {
        for (EventListener l : listeners) {
            l.onLoadingChanged(loading);
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            reportState();
        }
    }

    private void reportState() {
        for (EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
