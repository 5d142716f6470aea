/*
 * Holds an OVP response for downloaded playback: the shared PlayoutResponse fields plus recordId
 * and untyped offlineData. The common mapper gives it no duration or rating, and it drops ad
 * instructions when mapped with PlaybackType.Download.
 */
package com.sky.core.player.sdk.common.ovp

import com.sky.core.player.addon.common.playout.StreamVariable
import com.sky.core.player.sdk.shared.model.StreamVariantResolution

data class DownloadResponse(
    override var session: OVP.Session,
    override val protection: OVP.Protection,
    override val asset: OVP.Asset?,
    override val heartbeat: OVP.Heartbeat?,
    override val thirdPartyData: OVP.ThirdParty?,
    override val contentId: String?,
    override val serviceKey: String?,
    val recordId: Long,
    val offlineData: HashMap<*, *>,
    override val bookmark: OVP.Bookmark?,
    override val containsMandatoryPinEvents: Boolean,
    override val nielsenTrackingType: OVP.NielsenTrackingType?,
    override val streamVariables: List<StreamVariable>?,
    override val variantResolution: StreamVariantResolution
) : PlayoutResponse() {
    override val assetType: PlaybackType = PlaybackType.Download

    // Downloads carry no ad instructions
    override val adInstructions: OVP.AdInstructions? = null
}
