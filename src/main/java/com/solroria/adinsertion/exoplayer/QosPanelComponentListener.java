/*
 * Turns player callbacks into QoS panel events pushed onto a shared Subject. Discontinuities carry
 * a readable reason and seeks carry an empty payload. Buffering is reported only when the player
 * enters or leaves the buffering state, judged against the previous playback state.
 */
package com.solroria.adinsertion.exoplayer;

import com.google.android.reexoplayer2.Player;
import com.solroria.androidadinsertion.events.Event;

import io.reactivex.subjects.Subject;

public class QosPanelComponentListener extends Player.DefaultEventListener {

  /**
   * The discontinuity reason code is used directly as the index, so code 0 gives the first label
   * and code 3 the last; a code outside 0–3 throws.
   */
  private static final String[] DISCONTINUITY_REASONS = new String[]{
    "Period Transition",
    "Seek",
    "Seek Adjustment",
    "Internal"
  };

  private final Subject<Event<QosPanelEventType, String>> subject;
  /**
   * Starts as ENDED so the first BUFFERING callback counts as a buffer start.
   */
  private int lastState = Player.STATE_ENDED;
  private boolean lastPlayWhenReady = false;

  public QosPanelComponentListener(Subject<Event<QosPanelEventType, String>> subject) {
    this.subject = subject;
  }

  @Override
  public void onPositionDiscontinuity(int reason) {
    subject.onNext(QosPanelEventType.Discontinuity.event(DISCONTINUITY_REASONS[reason]));
  }

  @Override
  public void onSeekProcessed() {
    subject.onNext(QosPanelEventType.Seek.event(""));
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    if (playbackState == Player.STATE_BUFFERING) {
      if (lastState != Player.STATE_BUFFERING) {
        subject.onNext(QosPanelEventType.BufferStarted.event(""));
      }
    } else {
      if (lastState == Player.STATE_BUFFERING) {
        subject.onNext(QosPanelEventType.BufferEnded.event(""));
      }
    }
    lastState = playbackState;
    lastPlayWhenReady = playWhenReady;
  }
}
