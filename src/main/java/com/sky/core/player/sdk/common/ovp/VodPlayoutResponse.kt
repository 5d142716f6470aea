/*
 * Holds the playout details for on-demand content as a data record, mirroring the
 * single-live-event response. Unlike it, the bookmark has no default and must always be passed,
 * even as null, and there are no duration or DVR-window fields.
 */
package com.sky.core.player.sdk.common.ovp

import com.sky.core.player.addon.common.playout.StreamVariable
import com.sky.core.player.sdk.shared.model.StreamVariantResolution

/**
 * Playout response specifically for VOD (Video on Demand) playback
 */
data class VodPlayoutResponse(
    override var session: OVP.Session,
    override val protection: OVP.Protection,
    override val asset: OVP.Asset? = null,
    override val heartbeat: OVP.Heartbeat? = null,
    override val thirdPartyData: OVP.ThirdParty? = null,
    val rating: String? = null,
    override val bookmark: OVP.Bookmark?,
    override val contentId: String? = null,
    override val serviceKey: String? = null,
    override val containsMandatoryPinEvents: Boolean = false,
    override val nielsenTrackingType: OVP.NielsenTrackingType? = null,
    override val adInstructions: OVP.AdInstructions? = null,
    override val streamVariables: List<StreamVariable>? = null,
    override val variantResolution: StreamVariantResolution = StreamVariantResolution.None,
) : PlayoutResponse() {
    /**
     * Fixed to VOD for every instance; as a body property it is not compared by equals or set
     * through copy.
     */
    override val assetType: PlaybackType = PlaybackType.VOD
}
