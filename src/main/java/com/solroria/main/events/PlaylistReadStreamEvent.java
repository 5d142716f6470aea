/*
 * Reports that a stream playlist was read and carries its URL. It is built only through create.
 */
package com.solroria.main.events;

public class PlaylistReadStreamEvent {
  private String url;

  private PlaylistReadStreamEvent(String url) {
    this.url = url;
  }

  public static PlaylistReadStreamEvent create(String url) {
    return new PlaylistReadStreamEvent(url);
  }

  public String getUrl() {
    return this.url;
  }
}
