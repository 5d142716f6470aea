// Stand-in for Adobe Experience Platform Mobile SDK's AdobeCallback (not served): only the members the app calls.
package com.adobe.marketing.mobile;

/** Receives an asynchronous answer. */
public interface AdobeCallback<T> {
  void call(T value);
}
