// Stand-in for Adobe Experience Platform Mobile SDK's LoggingMode (not served): only the members the app calls.
package com.adobe.marketing.mobile;

public enum LoggingMode {
  ERROR, WARNING, DEBUG, VERBOSE
}
