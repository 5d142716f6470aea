/*
 * Declares the calls the player makes to the video platform service. These fetch playout data for
 * VOD, live, event and preview sessions, store bookmarks, run heartbeats and manage the download
 * lifecycle. Every operation except stopHeartbeat reports its outcome through a Completable
 * instead of a return value.
 */
package com.sky.core.player.sdk.ovpService;

import com.sky.core.player.sdk.common.Completable;
import com.sky.core.player.sdk.common.JourneyContext;
import com.sky.core.player.sdk.data.OvpSessionItem;
import com.sky.core.player.sdk.data.SessionMetadata;
import com.sky.core.player.sdk.util.Capabilities;

import kotlin.jvm.functions.Function0;

// Filename: OVPIntegrationProvider.java
public interface OVPIntegrationProvider extends VideoPlatformIntegrationProvider {

    void cancelDownload(String assetId, Completable completable);

    void confirmSingleDeleteDownload(String assetId, Completable completable);

    void finaliseDownload(String assetId, Completable completable);

    /**
     * Event and live playout take the same inputs, including isFailoverMode, which the VOD and
     * preview variants lack.
     */
    void getEventPlayoutData(OvpSessionItem item, SessionMetadata sessionMetadata, JourneyContext journeyContext, boolean isFailoverMode, boolean automaticPlayback, Completable callback, Capabilities playerCapabilities);

    void getLivePlayoutData(OvpSessionItem request, SessionMetadata sessionMetadata, JourneyContext journeyContext, boolean isFailoverMode, boolean automaticPlayback, Completable callback, Capabilities playerCapabilities);

    void getPreviewPlayoutData(OvpSessionItem item, SessionMetadata sessionMetadata, Completable callback, Capabilities playerCapabilities);

    void getVodPlayoutData(OvpSessionItem item, SessionMetadata sessionMetadata, JourneyContext journeyContext, boolean automaticPlayback, Completable callback, Capabilities playerCapabilities);

    /**
     * The position comes as a zero-argument function rather than a value, so the callee can read
     * it whenever it needs it.
     */
    void sendHeartbeat(OvpSessionItem item, SessionMetadata sessionMetadata, Function0 positionProvider, Completable completable);

    void setBookmark(OvpSessionItem item, SessionMetadata sessionMetadata, long position, long duration, Completable completable);

    void stopHeartbeat(OvpSessionItem item);
}
