/*
 * Carries an authentication error message in a public final field, built only through
 * createAuthErrorEvent.
 */
package com.solroria.main.events;

public class AuthErrorEvent {

  public final String error;

  private AuthErrorEvent(String error) {
    this.error = error;
  }

  public static AuthErrorEvent createAuthErrorEvent(String message) {
    return new AuthErrorEvent(message);
  }
}
