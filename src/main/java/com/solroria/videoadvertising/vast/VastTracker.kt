/*
 * Defines how a player reports playback of one ad. trackAd sets the current ad model, then
 * updateProgress and the event methods report what happens to that ad. Those events are delivered
 * through trackerCallbackListener, which callers may swap at any time.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.TrackerCallbackListener
import com.solroria.videoadvertising.vast.constants.VastErrorCode
import com.solroria.videoadvertising.vast.models.VastTrackerModel

interface VastTracker {
    /**
     * Collection of callback handlers, that will receive callback events
     */
    var trackerCallbackListener: TrackerCallbackListener?

    /**
     * Method for setting currently playing ad
     *
     * @param adModel - VastTrackerModel
     */
    fun trackAd(adModel: VastTrackerModel?)

    /**
     * Method for updating current progress of playing ad
     *
     * @param seconds - from beginning of ad
     */
    fun updateProgress(seconds: Double)

    fun trackAdClick()
    fun trackAdSkipped()
    fun trackAdExpand()
    fun trackAdError(code: VastErrorCode)

    fun trackAdPause()
    /**
     * True reports muting and false reports unmuting, so one method covers both changes.
     */
    fun trackAdMuted(isMuted: Boolean)
    fun trackAdRewind()
    fun trackAdResume()
    fun trackAdClose()

    fun trackAdFullScreen(isFullScreen: Boolean)

    /**
     * Milestones at 25, 50 and 75 percent of the ad, which can be reported directly apart from
     * updateProgress.
     */
    fun trackAdFirstQuartile()
    fun trackAdMidpoint()
    fun trackAdThirdQuartile()

    fun trackAdComplete()

    fun trackAdInvitationAccepted()
}
