/*
 * Checked exception wrapping the lower-level cause of a failed JSON conversion.
 */
package com.launchdarkly.sdk.json;

/**
 * Thrown when JSON serialization or deserialization fails.
 */
public class SerializationException extends Exception {
  /**
   * @param cause the lower-level exception
   */
  public SerializationException(Throwable cause) {
    super(cause);
  }
}
