/*
 * Contract for the advert side of a session: set up advert addons, fetch ad break data for a
 * playout response, derive a session state code, and fetch CSAI ads from a SCTE35 signal.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.NonLinearAdData
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.common.SessionStateCode
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionOptions

interface SessionAdManager {
    fun initialiseAdvertAddons(
        sessionItem: SessionItem, sessionOptions: SessionOptions,
        userMetadata: UserMetadata?,
        sessionMetadata: SessionMetadata
    )

    suspend fun obtainAdBreakData(
        playoutResponse: PlayoutResponse,
        sessionItem: SessionItem,
        isSSAIAdBreaks: Boolean,
        processNonLinearAds: () -> Unit
    ): List<AdBreakData>

    fun getSessionStateCode(
        playoutResponse: PlayoutResponse,
        sessionOptions: SessionOptions
    ): SessionStateCode?

    suspend fun getCSAIAdsFromScte35(
        event: Pair<String?, String?>,
        isSSAIAdBreaks: Boolean,
        nonLinearAds: MutableList<NonLinearAdData>
    ): List<AdBreakData>
}
