/*
 * Contract for the advert side of a session: set up advert addons, fetch ad break data for a
 * playout response, derive a session state code, and fetch CSAI ads from a SCTE35 signal.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.common.SessionStateCode
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionOptions

internal interface SessionAdManager {
    fun initialiseAdvertAddons(
        sessionItem: SessionItem, sessionOptions: SessionOptions,
        clientData: UserMetadata,
        sessionMetadata: SessionMetadata
    )

    /**
     * Results come back as a state code with a string. onStartedFetchingAds lets the caller react
     * once fetching begins, and isPrefetch marks calls made for a prefetch session.
     */
    suspend fun obtainAdBreakData(
        playoutResponse: PlayoutResponse,
        sessionItem: SessionItem,
        isPrefetch: Boolean,
        onStartedFetchingAds: () -> Unit
    ): Pair<SessionStateCode, String>

    fun getSessionStateCode(
        playoutResponse: PlayoutResponse,
        sessionOptions: SessionOptions
    ): SessionStateCode

    /**
     * Both parts of the result are nullable, unlike obtainAdBreakData.
     */
    suspend fun getCSAIAdsFromScte35(
        scte35Signal: SCTE35Signal,
        fetchVACData: Boolean,
        nonLinearAds: List<NonLinearAdContent>
    ): Pair<SessionStateCode?, String?>
}
