/*
 * Lists the fixed key names used for custom metadata tags, plus a default endpoint URL for the
 * analytics service. The keys are plain, case-sensitive strings, and most of them match a field of
 * ConvivaData.
 */
package com.solroria.adinsertion.analytics;

public class CvConstants {

  /**
   * Used when no other endpoint is configured; it ends with a slash.
   */
  public static final String DEFAULT_CONVIVA_URL = "https://cws.conviva.com/";
  public static final String CUSTOM_CAMERA = "camera";
  public static final String CUSTOM_TRACK_NAME = "trackName";
  public static final String CUSTOM_ASSET_ID = "assetId";
  public static final String CUSTOM_STREAM_TYPE = "streamType";
  public static final String CUSTOM_CHANNEL = "channel";
  public static final String CUSTOM_SOURCE_URL = "sourceUrl";
  public static final String CUSTOM_PLAYER = "player";
  public static final String CUSTOM_PLAYER_VERSION = "playerVersion";
  public static final String CUSTOM_ID = "id";
  public static final String CUSTOM_PROVIDER = "provider";
  public static final String CUSTOM_SPORT = "sport";
  public static final String CUSTOM_APP_VERSION = "appVersion";
  public static final String CUSTOM_APP_NAME = "appName";
  public static final String CUSTOM_LEAGUE = "league";
  public static final String CUSTOM_IS_OLYMPICS = "isOlympics";
  public static final String CUSTOM_EVENT_TITLE = "eventTitle";
  /**
   * The key text is "eventPID", not the name of the pid field, so the two must not be confused
   * when a tag is added.
   */
  public static final String CUSTOM_EVENT_PID = "eventPID";

}
