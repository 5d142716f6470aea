// Stand-in for the mParticle Android SDK (com.mparticle:android-core), which no registry here serves.
package com.mparticle.identity;

/** The server's answer to a failed identity request. */
public class IdentityHttpResponse {
  private final int httpCode;

  public IdentityHttpResponse(int httpCode) {
    this.httpCode = httpCode;
  }

  public int getHttpCode() {
    return httpCode;
  }

  @Override
  public String toString() {
    return "IdentityHttpResponse(" + httpCode + ")";
  }
}
