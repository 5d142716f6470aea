// Stand-in for ScalableVideoView's ScalableVideoView (not served): only the members the app calls.
package com.yqritc.scalablevideoview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * A TextureView that plays a video with the platform MediaPlayer. The player is made by
 * {@link #setDataSource} and let go by {@link #release}; it draws once the texture is available.
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener {
  protected MediaPlayer mMediaPlayer;
  private Surface surface;

  public ScalableVideoView(Context context) {
    this(context, null, 0);
  }

  public ScalableVideoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ScalableVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setSurfaceTextureListener(this);
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
    surface = new Surface(surfaceTexture);
    if (mMediaPlayer != null) {
      mMediaPlayer.setSurface(surface);
    }
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    if (mMediaPlayer != null) {
      mMediaPlayer.setSurface(null);
    }
    if (surface != null) {
      surface.release();
      surface = null;
    }
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
  }

  /** Sets the video to play, making the player if there is none and resetting it if there is. */
  public void setDataSource(Context context, Uri uri) throws IOException {
    if (mMediaPlayer == null) {
      mMediaPlayer = new MediaPlayer();
      if (surface != null) {
        mMediaPlayer.setSurface(surface);
      }
    } else {
      mMediaPlayer.reset();
    }
    mMediaPlayer.setDataSource(context, uri);
  }

  public void prepareAsync(MediaPlayer.OnPreparedListener listener) {
    mMediaPlayer.setOnPreparedListener(listener);
    mMediaPlayer.prepareAsync();
  }

  public void start() {
    mMediaPlayer.start();
  }

  public void pause() {
    mMediaPlayer.pause();
  }

  public void stop() {
    mMediaPlayer.stop();
  }

  public boolean isPlaying() {
    return mMediaPlayer.isPlaying();
  }

  public boolean isLooping() {
    return mMediaPlayer.isLooping();
  }

  public void setLooping(boolean looping) {
    mMediaPlayer.setLooping(looping);
  }

  public void setVolume(float leftVolume, float rightVolume) {
    mMediaPlayer.setVolume(leftVolume, rightVolume);
  }

  /** Lets go of the player; a new data source makes another. */
  public void release() {
    if (mMediaPlayer != null) {
      mMediaPlayer.reset();
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
  }
}
