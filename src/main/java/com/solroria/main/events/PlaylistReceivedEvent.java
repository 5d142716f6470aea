/*
 * Pairs a playlist's URL with the playlist text itself. Both values are fixed at construction
 * through createPlaylistReceivedEvent, and each getter returns its value unchanged.
 */
package com.solroria.main.events;

public class PlaylistReceivedEvent {
  private final String url;
  private final String playlist;

  private PlaylistReceivedEvent(String url, String playlist) {
    this.url = url;
    this.playlist = playlist;
  }

  public static PlaylistReceivedEvent createPlaylistReceivedEvent(String url, String playlist) {
    return new PlaylistReceivedEvent(url, playlist);
  }

  public String getPlaylist() {
    return playlist;
  }

  public String getUrl() {
    return url;
  }

}
