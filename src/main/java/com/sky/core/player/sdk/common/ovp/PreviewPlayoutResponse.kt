/*
 * Builds a preview playout response in which only the session, asset, rating and playback metadata
 * vary; ads, heartbeat and third-party data are always null, protection carries no DRM, and the
 * asset type is always Preview.
 */
package com.sky.core.player.sdk.common.ovp

import com.sky.core.player.addon.common.playout.StreamVariable
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.shared.model.StreamVariantResolution

data class PreviewPlayoutResponse constructor(
    override var session: OVP.Session,
    override val asset: OVP.Asset? = null,
    val rating: String? = null,
    override val bookmark: OVP.Bookmark? = null,
    override val contentId: String? = null,
    override val serviceKey: String? = null,
    override val containsMandatoryPinEvents: Boolean = false,
    override val nielsenTrackingType: OVP.NielsenTrackingType? = null,
    override val streamVariables: List<StreamVariable>? = null,
    override val variantResolution: StreamVariantResolution = StreamVariantResolution.None,
) : PlayoutResponse() {
    /**
     * Declared in the body, not the constructor, so these take no part in the generated equals,
     * hashCode, toString or copy, and no copy can change them.
     */
    override val adInstructions: OVP.AdInstructions? = null
    override val heartbeat: OVP.Heartbeat? = null
    override val protection: OVP.Protection =
        OVP.Protection(DrmType.None, null, null, null, null, null, null)
    override val assetType: PlaybackType = PlaybackType.Preview
    override val thirdPartyData: OVP.ThirdParty? = null

}
