/*
 * Holds the OVP's answer for a linear channel: session, DRM data, asset, heartbeat and ad data,
 * and whether a DVR window is offered. assetType is always Linear, which PlaybackType.isLive
 * counts as live, and bookmark is always null.
 */
package com.sky.core.player.sdk.common.ovp

import com.sky.core.player.addon.common.playout.StreamVariable
import com.sky.core.player.sdk.shared.model.StreamVariantResolution

/** The playout of a linear channel; it says whether the channel offers a DVR window. */
data class LivePlayoutResponse(
    override var session: OVP.Session,
    override val protection: OVP.Protection,
    override val asset: OVP.Asset? = null,
    override val heartbeat: OVP.Heartbeat? = null,
    override val thirdPartyData: OVP.ThirdParty? = null,
    override val contentId: String? = null,
    override val serviceKey: String? = null,
    override val containsMandatoryPinEvents: Boolean = false,
    override val nielsenTrackingType: OVP.NielsenTrackingType? = null,
    override val adInstructions: OVP.AdInstructions? = null,
    val isDvrWindowSupported: Boolean? = false,
    override val streamVariables: List<StreamVariable>? = null,
    override val variantResolution: StreamVariantResolution = StreamVariantResolution.None,
) : PlayoutResponse() {
    /**
     * Declared in the body, so copy() and equals() leave it out; note that isDvrWindowSupported
     * may be null, not only false.
     */
    override val assetType: PlaybackType = PlaybackType.Linear

    // Linear responses carry no bookmark
    override val bookmark: OVP.Bookmark? = null
}
