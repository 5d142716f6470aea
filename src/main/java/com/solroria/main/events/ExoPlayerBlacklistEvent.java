package com.solroria.main.events;

/**
 * Signals that ExoPlayer needs to be blacklisted.
 */
public class ExoPlayerBlacklistEvent {
  // just an empty event
}
