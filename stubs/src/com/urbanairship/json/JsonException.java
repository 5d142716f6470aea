// Stand-in for the Airship Android SDK's JsonException (not served): only the members the app calls.
package com.urbanairship.json;

/** A string that is not valid JSON. */
public class JsonException extends Exception {
  public JsonException(String message, Throwable cause) {
    super(message, cause);
  }
}
