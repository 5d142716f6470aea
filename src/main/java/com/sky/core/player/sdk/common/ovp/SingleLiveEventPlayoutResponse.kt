/*
 * Holds the playout details for a single live event as a data record in which only the session can
 * be reassigned. It fills in the shared PlayoutResponse contract and adds a duration, a rating and
 * a DVR-window flag, which defaults to false but may also be null.
 */
package com.sky.core.player.sdk.common.ovp

import com.sky.core.player.addon.common.playout.StreamVariable
import com.sky.core.player.sdk.shared.model.StreamVariantResolution

/**
 * Playout response specifically for Single Live Event (SLE) playback
 */
data class SingleLiveEventPlayoutResponse(
    override var session: OVP.Session,
    override val protection: OVP.Protection,
    override val asset: OVP.Asset? = null,
    override val heartbeat: OVP.Heartbeat? = null,
    override val thirdPartyData: OVP.ThirdParty? = null,
    override val contentId: String? = null,
    override val serviceKey: String? = null,
    val durationMs: Long? = null,
    val rating: String? = null,
    override val containsMandatoryPinEvents: Boolean = false,
    override val nielsenTrackingType: OVP.NielsenTrackingType? = null,
    override val adInstructions: OVP.AdInstructions? = null,
    val isDvrWindowSupported: Boolean? = false,
    override val streamVariables: List<StreamVariable>? = null,
    override val variantResolution: StreamVariantResolution = StreamVariantResolution.None,
) : PlayoutResponse() {
    /**
     * This value and the null bookmark below are declared in the body, so they stay out of the
     * generated equals, hashCode, toString and copy.
     */
    override val assetType: PlaybackType = PlaybackType.SingleLiveEvent

    // SLE responses carry no bookmark
    override val bookmark: OVP.Bookmark? = null
}
