// Stand-in for ExoMedia's EMVideoView (not served): only the members the app calls.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.devbrackets.android.exomedia.builder.RenderBuilder;
import com.devbrackets.android.exomedia.listener.CaptionsListener;
import com.devbrackets.android.exomedia.listener.ExoPlayerListener;
import com.devbrackets.android.exomedia.util.MediaUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A video view. This build has ExoMedia's API over the platform VideoView: state changes, size
 * changes and errors reach the ExoPlayerListeners as well as the MediaPlayer listeners. The
 * platform player reads no side-loaded captions, so the captions listener is only ever told to
 * clear its cues.
 */
public class EMVideoView extends FrameLayout {
  private static final int STATE_IDLE = 1;
  private static final int STATE_PREPARING = 2;
  private static final int STATE_BUFFERING = 3;
  private static final int STATE_READY = 4;
  private static final int STATE_ENDED = 5;

  private final VideoView videoView;
  private final List<ExoPlayerListener> exoListeners = new CopyOnWriteArrayList<>();
  private MediaPlayer.OnPreparedListener preparedListener;
  private MediaPlayer.OnCompletionListener completionListener;
  private MediaPlayer.OnErrorListener errorListener;
  private CaptionsListener captionsListener;
  private boolean captionsEnabled;
  private boolean playWhenReady;
  private Uri videoUri;
  private String captionsUrl;

  public EMVideoView(Context context) {
    this(context, null, 0);
  }

  public EMVideoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EMVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    videoView = new VideoView(context);
    addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    videoView.setOnPreparedListener(mp -> {
      mp.setOnVideoSizeChangedListener((player, width, height) -> {
        for (ExoPlayerListener listener : exoListeners) {
          // Rotation is always given as 0 and the pixel ratio as 1, because the platform listener
          // reports only width and height. ExoMedia passes on the values its player reports.
          listener.onVideoSizeChanged(width, height, 0, 1f);
        }
      });
      mp.setOnInfoListener((player, what, extra) -> {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
          notifyState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
          notifyState(STATE_READY);
        }
        return false;
      });
      notifyState(STATE_READY);
      if (preparedListener != null) {
        preparedListener.onPrepared(mp);
      }
    });
    videoView.setOnCompletionListener(mp -> {
      notifyState(STATE_ENDED);
      if (completionListener != null) {
        completionListener.onCompletion(mp);
      }
    });
    videoView.setOnErrorListener((mp, what, extra) -> {
      for (ExoPlayerListener listener : exoListeners) {
        listener.onError(new IOException("Playback error " + what + " (" + extra + ")"));
      }
      return errorListener != null && errorListener.onError(mp, what, extra);
    });
  }

  /**
   * The render builder is ignored and the captions URL is only stored, because the platform
   * VideoView loads the URI itself. ExoMedia builds its renderers from the render builder.
   */
  public void setVideoURI(Uri uri, RenderBuilder renderBuilder, String captionsUrl) {
    this.videoUri = uri;
    this.captionsUrl = captionsUrl;
    notifyState(STATE_PREPARING);
    videoView.setVideoURI(uri);
  }

  /**
   * The media type is ignored, so HLS, DASH and Smooth Streaming play only as far as the platform
   * player supports them. ExoMedia picks its render builder from this type.
   */
  public void setVideoURI(Uri uri, MediaUtil.MediaType mediaType) {
    setVideoURI(uri, (RenderBuilder) null, null);
  }

  public void setVideoURI(Uri uri, MediaUtil.MediaType mediaType, String captionsUrl) {
    setVideoURI(uri, (RenderBuilder) null, captionsUrl);
  }

  /** The URI last set, or null. */
  public Uri getVideoUri() {
    return videoUri;
  }

  public void start() {
    // Unlike ExoMedia, where a change of play-when-ready reaches the listeners, start and pause
    // report no state here.
    playWhenReady = true;
    videoView.start();
  }

  public void pause() {
    playWhenReady = false;
    videoView.pause();
  }

  public void stopPlayback() {
    playWhenReady = false;
    videoView.stopPlayback();
    notifyState(STATE_IDLE);
  }

  /** Stops and lets go of the player; a new URI must be set before playing again. */
  public void release() {
    playWhenReady = false;
    videoView.stopPlayback();
    videoUri = null;
    notifyState(STATE_IDLE);
  }

  public void seekTo(int milliseconds) {
    videoView.seekTo(milliseconds);
  }

  public boolean isPlaying() {
    return videoView.isPlaying();
  }

  public long getCurrentPosition() {
    return videoView.getCurrentPosition();
  }

  /** Milliseconds, or -1 while unknown. */
  public long getDuration() {
    return videoView.getDuration();
  }

  public int getBufferPercentage() {
    return videoView.getBufferPercentage();
  }

  public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
    preparedListener = listener;
  }

  public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
    completionListener = listener;
  }

  public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
    errorListener = listener;
  }

  public void addExoPlayerListener(ExoPlayerListener listener) {
    if (listener != null && !exoListeners.contains(listener)) {
      exoListeners.add(listener);
    }
  }

  public void setCaptionsEnabled(boolean enabled) {
    captionsEnabled = enabled;
    if (!enabled && captionsListener != null) {
      captionsListener.onCues(Collections.emptyList());
    }
  }

  public boolean isCaptionsEnabled() {
    return captionsEnabled;
  }

  /** The cues listener, or null to stop listening. */
  public void setCaptionsListener(CaptionsListener listener) {
    captionsListener = listener;
  }

  private void notifyState(int state) {
    for (ExoPlayerListener listener : exoListeners) {
      listener.onStateChanged(playWhenReady, state);
    }
  }
}
