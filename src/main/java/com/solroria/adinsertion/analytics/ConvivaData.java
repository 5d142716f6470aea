/*
 * Holds the metadata that describes one playback session for analytics as a mutable, serializable
 * bean: source, player, app, viewer and sporting-event details. Most fields are plain get/set
 * pairs with no checks, so any of them may be null. The live flag and the duration have no
 * separate setters and are only assigned together by setSourceTypeAndDuration. Until that call,
 * getIsLive and getDuration both return null.
 */
package com.solroria.adinsertion.analytics;

import com.solroria.common.time.ReTime;
import com.solroria.common.time.ReTimeKt;

import java.io.Serializable;

public class ConvivaData implements Serializable {

    /**
     * The match is exact and case-sensitive, so a type of "Live" or "LIVE" counts as not live.
     */
    private static final String LIVE = "live";

    private String sourceUrl;
    private String sourceName;
    private String sourceTitle;
    private String sourceChannel;
    //to indicate if the video is live or not.
    private Boolean isLive;
    private String assetId;
    private String trackName;
    private String playerVersion;
    private String touchstoneUrl;
    private String prodUrl;
    private String testId;
    private String prodId;
    private String playerName;
    private String applicationName;
    private String viewerId;
    private String pid;
    private String provider;
    private String sport;
    private String appVersion;
    /**
     * What this holds depends on isLive: it comes from the start time for live streams and from
     * the caller's duration otherwise.
     */
    private ReTime duration;
    private String league;
    /**
     * A primitive, so it reads false until setOlympics is called.
     */
    private boolean isOlympics;

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getSourceTitle() {
        return sourceTitle;
    }

    public void setSourceTitle(String sourceTitle) {
        this.sourceTitle = sourceTitle;
    }

    public String getSourceChannel() {
        return sourceChannel;
    }

    public void setSourceChannel(String sourceChannel) {
        this.sourceChannel = sourceChannel;
    }

    public Boolean getIsLive() {
        return isLive;
    }

    /**
     * type must not be null, or equals throws before anything is assigned. With type "live",
     * isLive becomes true, the duration argument is ignored and startTime is converted instead.
     * With any other type, such as "vod", isLive becomes false, startTime is ignored and duration
     * is stored as given, even if it is null.
     */
    public void setSourceTypeAndDuration(String type, ReTime duration, String startTime) {
        isLive = type.equals(LIVE);
        // Unboxing here is safe because isLive was assigned on the line above.
        if (isLive) {
            this.duration = ReTimeKt.splitDateTimeToReTime(startTime);
        } else {
            this.duration = duration;
        }
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getPlayerVersion() {
        return playerVersion;
    }

    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }

    public String getTouchstoneUrl() {
        return touchstoneUrl;
    }

    public void setTouchstoneUrl(String touchstoneUrl) {
        this.touchstoneUrl = touchstoneUrl;
    }

    public String getProdUrl() {
        return prodUrl;
    }

    public void setProdUrl(String prodUrl) {
        this.prodUrl = prodUrl;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getProdId() {
        return prodId;
    }

    public void setProdId(String prodId) {
        this.prodId = prodId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getViewerId() {
        return viewerId;
    }

    public void setViewerId(String viewerId) {
        this.viewerId = viewerId;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public boolean isOlympics() {
        return isOlympics;
    }

    public void setOlympics(boolean olympics) {
        isOlympics = olympics;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Read getIsLive first to know whether this value came from the start time or from a supplied
     * duration.
     */
    public ReTime getDuration() {
        return duration;
    }

    public String getLeague() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }
}
