// Stand-in for ExoMedia's RenderBuilder (not served): only the members the app calls.
package com.devbrackets.android.exomedia.builder;

import android.content.Context;

/** How a media URI is fetched: the context, user agent and URI to load. */
public class RenderBuilder {
  private final Context context;
  private final String userAgent;
  private final String uri;

  public RenderBuilder(Context context, String userAgent, String uri) {
    this.context = context;
    this.userAgent = userAgent;
    this.uri = uri;
  }

  public Context getContext() {
    return context;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public String getUri() {
    return uri;
  }
}
