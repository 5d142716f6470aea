/*
 * Announces that an authentication request has begun and carries the requested URL. Instances come
 * only from create.
 */
package com.solroria.main.events;

public class AuthRequestStartedEvent {
  private final String url;

  private AuthRequestStartedEvent(String url) {
    this.url = url;
  }

  public static AuthRequestStartedEvent create(String url) {
    return new AuthRequestStartedEvent(url);
  }

  public String getUrl() {
    return url;
  }
}
