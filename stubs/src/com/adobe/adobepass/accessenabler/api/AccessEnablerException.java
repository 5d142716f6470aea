// Stand-in for the Adobe Pass AccessEnabler SDK (com.adobe.adobepass.accessenabler, not served):
// only what the project's callers use.
package com.adobe.adobepass.accessenabler.api;

/** Thrown when the AccessEnabler cannot be configured (for example without a software statement). */
public class AccessEnablerException extends Exception {
  public AccessEnablerException(String message) {
    super(message);
  }
}
