/*
 * Holds the OVP's answer for replaying a whole past live event: the session to stream, DRM data,
 * asset, heartbeat, bookmark and ad data, plus an optional rating. Its fixed assetType of
 * FullEventReplay counts as on-demand under PlaybackType.isVod.
 */
package com.sky.core.player.sdk.common.ovp

import com.sky.core.player.addon.common.playout.StreamVariable
import com.sky.core.player.sdk.shared.model.StreamVariantResolution

/** The playout of a full replay of a past live event (the same fields as a VOD playout). */
data class FullEventReplayPlayoutResponse(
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
     * Fixed in the body, not a constructor argument, so copy() cannot change it.
     */
    override val assetType: PlaybackType = PlaybackType.FullEventReplay
}
