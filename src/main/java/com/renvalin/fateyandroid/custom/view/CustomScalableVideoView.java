/*
 * A scalable video view that creates its own MediaPlayer and feeds it the Surface for each new
 * texture. Each constructor and each setDataSource call goes through initializeMediaPlayer. That
 * method creates and wires the player the first time and otherwise calls the inherited reset
 * before a new path is set. When a texture becomes available, the view releases the previous
 * Surface, wraps the new texture, and attaches it to the player.
 */
package com.renvalin.fateyandroid.custom.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.IOException;

public class CustomScalableVideoView extends ScalableVideoView implements TextureView.SurfaceTextureListener {

    /**
     * Kept so that the previous Surface can be released when the next texture arrives.
     */
    private Surface mSurface;


    public CustomScalableVideoView(Context context) {
        super(context);
        initializeMediaPlayer();
    }

    public CustomScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeMediaPlayer();

    }

    public CustomScalableVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeMediaPlayer();
    }

    /**
     * Returns the inherited player, which is non-null after any constructor has run.
     */
    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        initializeMediaPlayer();
        mMediaPlayer.setDataSource(path);
    }

    private void initializeMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            // The view receives video size changes from the player, which it can use for scaling.
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            // Registering this view makes its own onSurfaceTextureAvailable below handle new
            // textures.
            setSurfaceTextureListener(this);
        } else {
            reset();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (mSurface != null) {
            mSurface.release();
        }
        Surface s = new Surface(surfaceTexture);
        mSurface = s;
        // A Surface that arrives before any player exists is only stored.
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(s);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Cleanup on destroy is handled entirely by the parent view.
        return super.onSurfaceTextureDestroyed(surfaceTexture);

    }

    /**
     * Size changes and frame updates need no action here.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
