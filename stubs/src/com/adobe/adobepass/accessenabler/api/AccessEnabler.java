// Stand-in for the Adobe Pass AccessEnabler SDK (com.adobe.adobepass.accessenabler, not served):
// only what the project's callers use.
package com.adobe.adobepass.accessenabler.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The TV-provider sign-in client. This stand-in talks to no sign-in service: no user has signed
 * in with a provider, so the authentication check finds none and no resource is authorized. It
 * keeps the configuration its caller gives it.
 */
public class AccessEnabler {
  private final String softwareStatement;
  private final String spUrl;
  private IAccessEnablerDelegate delegate;
  private String requestorId;
  private final List<String> urls = new ArrayList<>();
  private boolean https;
  private boolean logging;
  private boolean authenticated;

  private AccessEnabler(String spUrl, String softwareStatement) {
    this.spUrl = spUrl;
    this.softwareStatement = softwareStatement;
  }

  public static class Factory {
    public static AccessEnabler getInstance(Context context, String softwareStatement, String redirectUrl)
        throws AccessEnablerException {
      return getInstance(context, "sp.auth.adobe.com", softwareStatement, redirectUrl);
    }

    public static AccessEnabler getInstance(Context context, String spUrl, String softwareStatement, String redirectUrl)
        throws AccessEnablerException {
      if (softwareStatement == null || softwareStatement.isEmpty()) {
        throw new AccessEnablerException("A software statement is needed");
      }
      return new AccessEnabler(spUrl, softwareStatement);
    }
  }

  public void useHttps(boolean https) {
    this.https = https;
  }

  public void enableLogging(boolean logging) {
    this.logging = logging;
  }

  public void setDelegate(IAccessEnablerDelegate delegate) {
    this.delegate = delegate;
  }

  public void setRequestor(String requestorId, ArrayList<String> urls) {
    this.requestorId = requestorId;
    this.urls.clear();
    this.urls.addAll(urls);
  }

  public String getRequestorId() {
    return requestorId;
  }

  /** Checks for a provider sign-in: there is none (the delegate declares nothing to tell). */
  public void checkAuthentication() {
    authenticated = false;
  }

  public boolean isAuthenticated() {
    return authenticated;
  }

  /** Authorizes a resource only for a signed-in user; none is, so nothing is authorized. */
  public void getAuthorization(String resourceId) {
    if (requestorId == null) {
      throw new IllegalStateException("setRequestor must come first");
    }
  }
}
