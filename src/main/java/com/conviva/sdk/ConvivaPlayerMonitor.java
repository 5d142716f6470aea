/*
 * Tracks one player's playback state, metadata, ad breaks and session lifetime for reporting
 * through a client. Most setters follow one pattern: return if nothing changed, call update so the
 * registered callback can sync while the old values still hold, store the new value, then run a
 * protected hook that subclasses override to push the data on. State-changing methods are
 * synchronized on the instance, but the playhead, bufferhead and frame-rate setters are not. After
 * cleanupPlayerMonitor drops the callback, setters still store values but update no longer syncs
 * anything.
 */
package com.conviva.sdk;

import android.util.Log;

import com.conviva.api.Client;
import com.conviva.api.ContentMetadata;
import com.conviva.api.SystemSettings;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.api.system.ICancelTimer;
import com.conviva.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

abstract class ConvivaPlayerMonitor {

    // The callback used to sync the player state with the client
    private ConvivaExperienceAnalytics.ICallback callback;

    private WeakReference<ConvivaPlayerMonitor> contentPlayerMonitor = null;

    private Map<String, Object> adBreakInfo = null;
    private Map<String, Object> metadata = null;
    private boolean updating = false;
    private boolean affectingUser = false;
    private PlayerStateManager.PlayerState playerState = PlayerStateManager.PlayerState.UNKNOWN;
    private boolean seeking = false;
    /**
     * Stays -1 until setSeeking supplies a target.
     */
    private int seekToPos = -1;
    /**
     * Playhead and bufferhead stay -1 until the player reports them.
     */
    private double playHeadTime = -1;
    private double bufferHeadTime = -1;
    private int frameRate = 0;
    private int bitrate = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private String lastEventType = null;
    private Error lastError = null;
    private Map<String, Object> lastEventDetail = null;
    Map<String, String> contentTags = null;
    Map<String, String> playerTags;
    ContentMetadata contentMetadata = null;
    int sessionId = -2;
    // This member variable will hold the ad type according to the ad break expansion
    private Client.AdStream mAdType = null;
    private ICancelTimer mCancelTimer;
    private String cdnip;

    protected Client mClient;
    // Module logger
    protected Logger mLogger;

    /**
     * Returns null when no content monitor was set, and also once the weakly held one has been
     * garbage-collected.
     */
    synchronized ConvivaPlayerMonitor getContentPlayerMonitor() {
        if (contentPlayerMonitor == null) {
            return null;
        }

        return contentPlayerMonitor.get();
    }

    synchronized PlayerStateManager.PlayerState getConvivaPlayerState() {
        return playerState;
    }


    /**
     * A same-state call returns before update, so the callback and updatePlayerStateManagerState
     * run only on a real transition, such as PLAYING to PAUSED.
     */
    public synchronized void setPlayerState(final PlayerStateManager.PlayerState state) {
        if (playerState == state) {
            // No change in state
            return;
        }

        update();
        playerState = state;

        updatePlayerStateManagerState();
    }

    synchronized boolean isSeeking() {
        return seeking;
    }

    synchronized int getSeekToPos() {
        return seekToPos;
    }

    /**
     * Unlike setPlayerState there is no equality check, so every call syncs, stores both values
     * and fires onSeekingChanged, even when it repeats the same seek.
     */
    public synchronized void setSeeking(boolean seekingState, int seekTo) {
        update();
        seeking = seekingState;
        seekToPos = seekTo;

        onSeekingChanged();
    }


    double getPlayHeadTime() {
        return playHeadTime;
    }

    public void updatePlayheadTime(double newPlayHeadTime) {
        playHeadTime = newPlayHeadTime;
    }

    double getBufferHeadTime() {
        return bufferHeadTime;
    }

    public void updateBufferheadTime(double newBufferheadTime) {
        bufferHeadTime = newBufferheadTime;
    }

    public int getBitrate() {
        return bitrate;
    }

    /**
     * Only a changed bitrate reaches updatePlayerStateManagerState, and no callback sync runs
     * first, unlike state or seek changes.
     */
    public synchronized void updateBitrate(int updatedBitrate) {
        if (bitrate == updatedBitrate) {
            // no change, do nothing
            return;
        }

        bitrate = updatedBitrate;
        updatePlayerStateManagerState();
    }

    protected synchronized void updateCDNIpAddress(String ipAddress) {
        if (this.cdnip == ipAddress) return;
        this.cdnip = ipAddress;
        updatePlayerStateManagerState();
    }

    public String getCdnip() {
        return this.cdnip;
    }

    int getVideoFrameRate() {
        return frameRate;
    }

    /**
     * There is no change check and no lock, so every call stores the rate and runs the
     * setRenderedFramerate hook.
     */
    public void updateVideoFrameRate(int videoFrameRate) {
        frameRate = videoFrameRate;
        setRenderedFramerate();
    }

    int getVideoWidth() {
        return videoWidth;
    }

    int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Negative sizes are clamped to 0 before the comparison, so (-1, 720) is stored as (0, 720),
     * and a later (0, 720) is ignored as no change.
     */
    public synchronized void updateVideoSize(int vWidth, int vHeight) {

        if (vWidth < 0) {
            vWidth = 0;
        }

        if (vHeight < 0) {
            vHeight = 0;
        }

        if (videoWidth == vWidth && videoHeight == vHeight) {
            // no change in video width and height so ignore
            return;
        }

        videoWidth = vWidth;
        videoHeight = vHeight;


        updatePlayerStateManagerState();
    }

    /**
     * Returns a read-only view rather than a copy: callers cannot modify it, but later changes to
     * the stored map show through it.
     */
    synchronized Map<String, Object> getMetadataInfo() {

        return (metadata != null)? Collections.unmodifiableMap(metadata): null;
    }

    /**
     * Resets contentMetadata and both tag maps to empty before the subclass hook runs, so the hook
     * rebuilds them from the whole metadata instead of adding onto stale values.
     */
    private void onMetadataInfoSet() {

        // Nothing to reinitialize when metadata has been cleared
        if (getMetadataInfo() == null) {
            return;
        }

        // If metadata has been changed, reinitialize PlayerMonitor metadata attributes.
        this.contentMetadata = new ContentMetadata();
        this.contentTags = new HashMap<>();
        this.playerTags = new HashMap<>();

        //call the onMetadataInfoChanged to reinitialize metadata attributes
        //Derived class should parse the metadata info and initialize their  metadata attributes here
        onMetadataInfoChanged();

    }


    /**
     * When metadata already exists, it is first cleared, and the hook then returns early because
     * the view is null. Null is then passed as the existing map to ConvivaUtils.merge.
     */
    private synchronized void setMetadataInfo(Map<String, Object> metadataInfo) {
        // Nothing to clear and nothing to set
        if (this.metadata == null && metadataInfo == null) {
            return;
        }
        update();
        if (this.metadata != null) {
            this.metadata = null;
            onMetadataInfoSet();
        }
        if (metadataInfo != null) {
            this.metadata = ConvivaUtils.merge(this.metadata, metadataInfo);
            onMetadataInfoSet();
        }
    }

    /**
     * First-time metadata goes through setMetadataInfo, which also resets contentMetadata and the
     * tags. Later calls skip that reset and only call onMetadataInfoChanged.
     */
    public synchronized void setOrUpdateMetadataInfo(Map<String, Object> metadataInfo) {
        if (metadataInfo == null) {
            return;
        }

        if (this.metadata == null) {
            setMetadataInfo(metadataInfo);
            return;
        }

        //Go over the metadata passed and see if there is any difference
        // only check keys provided in metadataInfo, as they are the ones being updated
        boolean foundChange = false;
        // Only non-null input values count, compared with equals. For example, existing {title: A}
        // with input {title: A, genre: null} finds no change and returns, while {title: B} stops
        // at the first difference.
        for (Map.Entry<String, Object> entry : metadataInfo.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value != null) {
                Object currentValue = this.metadata.get(key);
                // Check if there is a change in the value
                if (!value.equals(currentValue)) {
                    foundChange = true;
                    break;
                }
            }
        }

        if (!foundChange) {
            //There is no change in metadata so ignore the update
            return;
        }

        //metadata has been updated so call the update method to sync the data
        update();

        // Merge the metadata params in metadataInfo into the existing metadata
        this.metadata = ConvivaUtils.merge(this.metadata, metadataInfo);

        // Update the render metadata
        onMetadataInfoChanged();
        return;
    }

    //Derived class should implement this method and process metadata attributes
    protected void onMetadataInfoChanged() {
    }

    /**
     * Called from setAdBreakEndInfo when the ad break being closed was recorded as SEPARATE.
     */
    protected synchronized void attach() {
        // No-op by default; derived classes may override
    }

    /**
     * Called from setAdBreakStartInfo only for SEPARATE ad streams, with the ad player and stream
     * type passed through.
     */
    protected synchronized void detach(Client.AdPlayer player, Client.AdStream adStream) {
        // No-op by default; derived classes may override
    }


    /**
     * Java monitors are reentrant, so without the updating flag a callback that calls a setter on
     * the same thread would recurse back into callback.update.
     */
    private synchronized void update() {
        // If currently updating the state or the callback isnt set return
        if (updating || callback == null) {
            return;
        }

        updating = true;
        callback.update();
        updating = false;
    }


    /**
     * Calls must alternate between true and false; a repeat logs an error and changes nothing.
     * endSession runs while affectingUser is still true, and createSession runs after it becomes
     * true.
     */
    protected synchronized void setAffectingUser(boolean affectingUserState) {
        if (affectingUser == affectingUserState) {
            // If the state is the same ignore
            // this should fire an assert, as start end calls are not in sync
            mLogger.log(" Invalid attempt to report Playback requested. Did you report ended for previous playback?", SystemSettings.LogLevel.ERROR);
            return;
        }

        update();


        if (affectingUser) {
            endSession();
        }

        affectingUser = affectingUserState;

        if (affectingUserState) {
            createSession();
        }
    }


    synchronized Error getLastError() {
        return lastError;
    }

    /**
     * A null error is ignored without syncing. Otherwise state is synced before lastError is
     * replaced and onError fires.
     */
    public synchronized void setError(Error error) {
        if (error == null) {
            return;
        }

        update();

        lastError = error;

        onError();
    }

    synchronized Map<String, Object> getAdBreakInfo() {
        return (adBreakInfo != null)? Collections.unmodifiableMap(adBreakInfo): null;
    }

    /**
     * The map reference is stored as passed, and the hook runs before mAdType is recorded, so
     * onAdBreakStartInfoSet still sees the previous ad type.
     */
    public synchronized void setAdBreakStartInfo(final Client.AdPlayer playerType, final Client.AdStream adType, Map<String, Object> adBreakInfo) {

        this.adBreakInfo = adBreakInfo;
        onAdBreakStartInfoSet();

        this.mAdType = adType;

        if (adType != null && Client.AdStream.SEPARATE.equals(adType)) {
            detach(playerType, adType);
        }
    }

    /**
     * Reattaches only if the matching start recorded SEPARATE. Clearing mAdType afterwards means a
     * second end call runs the hook but does not attach again.
     */
    public synchronized void setAdBreakEndInfo() {

        // If the ad type == Client.AdStream.SEPARATE, reattach main contentplayer monitor to client
        if (mAdType != null && Client.AdStream.SEPARATE.equals(mAdType)) {
            attach();
        }

        onAdBreakEndInfoSet();
        mAdType = null;
    }

    protected void onAdBreakEndInfoSet() {
    }

    protected void onAdBreakStartInfoSet() {
    }

    protected void onError() {
    }


    protected void createSession() {
    }

    protected void endSession() {
    }

    /**
     * Nulls the field even when no timer was set, so a second call cancels nothing.
     */
    private void cleanUpTimer() {
        if (mCancelTimer != null) {
            mCancelTimer.cancel();
        }
        mCancelTimer = null;
    }

    // Cancel the timer, clear the maps and so on..
    protected synchronized void cleanupPlayerMonitor() {

        // Dropping the callback right after the timer makes later setters skip syncing.
        Log.d("CONVIVA::", "cleanupPlayerMonitor: ");
        // Stop and cancel the timerTask if any
        cleanUpTimer();

        // Set the callback to null
        callback = null;


        // Maps are cleared in place before the fields are nulled, so any other holder of these map
        // objects also sees them empty.
        if (contentTags != null) {
            contentTags.clear();
            contentTags = null;
        }

        if (contentMetadata != null) {
            contentMetadata.custom.clear();
            contentMetadata = null;
        }

        if (metadata != null)
        {
            metadata.clear();
            metadata = null;
        }
    }

    //Derived class should implement this method
    //and update map in ContentMetadata
    protected void setRenderedFramerate() {

    }

    //Derived class should implement this method
    //to update the player state manager from the monitor state data
    protected void updatePlayerStateManagerState() {

    }

    protected void onSeekingChanged() {

    }


    //Derived class should implement this method
    //to do cleanup of other monitor data
    void onPlayerMonitorCleanUp() {
    }

    //Derived class should implement this method
    //to do cleanup of other monitor data
    void onAdPlayerMonitorCleanUp() {

    }

    public abstract int getSessionId();
}
