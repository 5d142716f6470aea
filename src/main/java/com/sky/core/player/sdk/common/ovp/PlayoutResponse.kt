/*
 * Models the closed set of playout responses with shared session, asset, protection,
 * stream-variant and metadata properties, and derives modified copies. copyWith resolves four
 * fields to either the caller's value or the current one, then dispatches to the concrete
 * subtype's data-class copy, so the result keeps the receiver's subtype and every other field.
 */
package com.sky.core.player.sdk.common.ovp

import com.sky.core.player.addon.common.playout.StreamVariable
import com.sky.core.player.sdk.shared.model.StreamVariantResolution

sealed class PlayoutResponse {
    /**
     * Unlike every other property here this is a var, so a response's session can also be replaced
     * in place.
     */
    abstract var session: OVP.Session
    abstract val asset: OVP.Asset?
    abstract val adInstructions: OVP.AdInstructions?
    abstract val bookmark: OVP.Bookmark?
    abstract val heartbeat: OVP.Heartbeat?
    abstract val protection: OVP.Protection
    abstract val thirdPartyData: OVP.ThirdParty?
    abstract val contentId: String?
    abstract val serviceKey: String?
    abstract val containsMandatoryPinEvents: Boolean
    abstract val nielsenTrackingType: OVP.NielsenTrackingType?
    abstract val variantResolution: StreamVariantResolution
    abstract val streamVariables: List<StreamVariable>?
    abstract val assetType: PlaybackType

    /**
     * Session and resolution treat null as keep the current value, so they cannot be cleared;
     * asset and list default to private sentinels instead, so an explicit null clears them.
     */
    internal fun copyWith(
        session: OVP.Session? = null,
        asset: OVP.Asset? = DO_NOT_OVERRIDE_ASSET,
        resolution: StreamVariantResolution? = null,
        list: List<StreamVariable>? = DO_NOT_OVERRIDE_STREAM_VARS
    ): PlayoutResponse {
        var newSession = session
        if (newSession == null) {
            newSession = this.session
        }
        var newAsset: OVP.Asset? = asset
        // Reference identity, not equality: only the sentinel means keep, so asset = null gives a
        // copy with no asset, while omitting asset keeps this.asset.
        if (asset === DO_NOT_OVERRIDE_ASSET) {
            newAsset = this.asset
        }
        var newVariantResolution = resolution
        if (newVariantResolution == null) {
            newVariantResolution = this.variantResolution
        }
        var newStreamVariables: List<StreamVariable>? = list
        // Same sentinel rule: copyWith(list = null) drops the stream variables, copyWith() keeps
        // them.
        if (list === DO_NOT_OVERRIDE_STREAM_VARS) {
            newStreamVariables = this.streamVariables
        }

        // As an expression over a sealed hierarchy this when must be exhaustive, so a new subtype
        // fails to compile until it gets a branch here.
        return when (this) {
            is LivePlayoutResponse -> this.copy(
                session = newSession,
                asset = newAsset,
                variantResolution = newVariantResolution,
                streamVariables = newStreamVariables
            )
            is SingleLiveEventPlayoutResponse -> this.copy(
                session = newSession,
                asset = newAsset,
                variantResolution = newVariantResolution,
                streamVariables = newStreamVariables
            )
            is VodPlayoutResponse -> this.copy(
                session = newSession,
                asset = newAsset,
                variantResolution = newVariantResolution,
                streamVariables = newStreamVariables
            )
            is FullEventReplayPlayoutResponse -> this.copy(
                session = newSession,
                asset = newAsset,
                variantResolution = newVariantResolution,
                streamVariables = newStreamVariables
            )
            is PreviewPlayoutResponse -> this.copy(
                session = newSession,
                asset = newAsset,
                variantResolution = newVariantResolution,
                streamVariables = newStreamVariables
            )
            is DownloadResponse -> this.copy(
                session = newSession,
                asset = newAsset,
                variantResolution = newVariantResolution,
                streamVariables = newStreamVariables
            )
        }
    }

    companion object {
        /**
         * These instances stay private, so callers cannot pass them; an equal-looking asset or
         * list built elsewhere is still applied as an override.
         */
        private val DO_NOT_OVERRIDE_ASSET = OVP.Asset(listOf(),
            OVP.Capabilities("", "", OVP.VideoCodec.Unknown, OVP.AudioCodec.Unknown, "", OVP.ColorSpace.Unknown)
        )
        private val DO_NOT_OVERRIDE_STREAM_VARS = listOf(StreamVariable("", mapOf()))
    }
}
