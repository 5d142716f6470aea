// Stand-in for the Chartbeat Android SDK's Tracker (not served): only the members the app calls.
package com.chartbeat.androidsdk;

import android.content.Context;
import android.util.Log;

/**
 * Tracks the viewed page for Chartbeat. Nothing is sent: the account, the current view and its
 * authors and sections are kept in memory. Calls before {@link #setupTracker} are ignored.
 */
public final class Tracker {
  private static final String TAG = "Chartbeat";

  private static String accountId;
  private static String domain;
  private static boolean userAnonymous;
  private static String viewId;
  private static String viewTitle;
  private static String authors = "";
  private static String sections = "";

  private Tracker() {
  }

  public static synchronized void setupTracker(String account, String siteDomain, Context context) {
    accountId = account;
    domain = siteDomain;
  }

  public static synchronized void setUserAnonymous() {
    userAnonymous = true;
  }

  /** Starts a new view; its authors and sections start empty. */
  public static synchronized void trackView(Context context, String id, String title) {
    if (accountId == null) {
      return;
    }
    viewId = id;
    viewTitle = title;
    authors = "";
    sections = "";
    Log.d(TAG, "view " + id + " (" + title + ") on " + domain);
  }

  public static synchronized void setAuthors(String viewAuthors) {
    if (viewId != null) {
      authors = viewAuthors == null ? "" : viewAuthors;
    }
  }

  public static synchronized void setSections(String viewSections) {
    if (viewId != null) {
      sections = viewSections == null ? "" : viewSections;
    }
  }

  public static synchronized String getViewId() {
    return viewId;
  }

  public static synchronized String getAuthors() {
    return authors;
  }

  public static synchronized String getSections() {
    return sections;
  }

  public static synchronized boolean isUserAnonymous() {
    return userAnonymous;
  }
}
