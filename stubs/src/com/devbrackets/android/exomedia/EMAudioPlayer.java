// Stand-in for ExoMedia's EMAudioPlayer (not served): only the members the app calls.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.devbrackets.android.exomedia.listener.ExoPlayerListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An audio player. This build has ExoMedia's API over the platform MediaPlayer: state changes and
 * errors reach the ExoPlayerListeners as well as the MediaPlayer listeners.
 */
public class EMAudioPlayer {
  private static final int STATE_IDLE = 1;
  private static final int STATE_PREPARING = 2;
  private static final int STATE_BUFFERING = 3;
  private static final int STATE_READY = 4;
  private static final int STATE_ENDED = 5;

  private final Context context;
  private final MediaPlayer mediaPlayer = new MediaPlayer();
  private final List<ExoPlayerListener> exoListeners = new CopyOnWriteArrayList<>();
  private MediaPlayer.OnPreparedListener preparedListener;
  private MediaPlayer.OnErrorListener errorListener;
  private MediaPlayer.OnCompletionListener completionListener;
  private boolean playWhenReady;

  public EMAudioPlayer(Context context) {
    this.context = context;
    mediaPlayer.setOnPreparedListener(mp -> {
      notifyState(STATE_READY);
      if (preparedListener != null) {
        preparedListener.onPrepared(mp);
      }
    });
    mediaPlayer.setOnCompletionListener(mp -> {
      notifyState(STATE_ENDED);
      if (completionListener != null) {
        completionListener.onCompletion(mp);
      }
    });
    mediaPlayer.setOnErrorListener((mp, what, extra) -> {
      for (ExoPlayerListener listener : exoListeners) {
        // The listeners get an IOException made from the platform player's what and extra codes,
        // not the exception ExoMedia's player would report.
        listener.onError(new IOException("Playback error " + what + " (" + extra + ")"));
      }
      return errorListener != null && errorListener.onError(mp, what, extra);
    });
    mediaPlayer.setOnInfoListener((mp, what, extra) -> {
      if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
        notifyState(STATE_BUFFERING);
      } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
        notifyState(STATE_READY);
      }
      return false;
    });
  }

  public void addExoPlayerListener(ExoPlayerListener listener) {
    if (listener != null && !exoListeners.contains(listener)) {
      exoListeners.add(listener);
    }
  }

  public void setAudioStreamType(int streamType) {
    mediaPlayer.setAudioStreamType(streamType);
  }

  public void setDataSource(Context context, Uri uri) {
    try {
      mediaPlayer.reset();
      mediaPlayer.setDataSource(context, uri);
      notifyState(STATE_IDLE);
    } catch (IOException e) {
      for (ExoPlayerListener listener : exoListeners) {
        listener.onError(e);
      }
    }
  }

  public void prepareAsync() {
    notifyState(STATE_PREPARING);
    mediaPlayer.prepareAsync();
  }

  public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
    preparedListener = listener;
  }

  public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
    errorListener = listener;
  }

  public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
    completionListener = listener;
  }

  public void start() {
    playWhenReady = true;
    mediaPlayer.start();
    notifyState(STATE_READY);
  }

  public void pause() {
    playWhenReady = false;
    mediaPlayer.pause();
    notifyState(STATE_READY);
  }

  public void stopPlayback() {
    playWhenReady = false;
    mediaPlayer.stop();
    notifyState(STATE_IDLE);
  }

  public boolean isPlaying() {
    return mediaPlayer.isPlaying();
  }

  public long getCurrentPosition() {
    return mediaPlayer.getCurrentPosition();
  }

  public void setVolume(float left, float right) {
    mediaPlayer.setVolume(left, right);
  }

  public void release() {
    playWhenReady = false;
    mediaPlayer.release();
    notifyState(STATE_IDLE);
  }

  private void notifyState(int state) {
    for (ExoPlayerListener listener : exoListeners) {
      listener.onStateChanged(playWhenReady, state);
    }
  }
}
