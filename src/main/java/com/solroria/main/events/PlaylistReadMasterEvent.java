/*
 * Reports that a master playlist was read and carries its URL. create is the only way to build
 * one.
 */
package com.solroria.main.events;

public class PlaylistReadMasterEvent {
  private String url;

  private PlaylistReadMasterEvent(String url) {
    this.url = url;
  }

  public static PlaylistReadMasterEvent create(String url) {
    return new PlaylistReadMasterEvent(url);
  }

  public String getUrl() {
    return this.url;
  }
}
