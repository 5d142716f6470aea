/*
 * Runs OVPServiceImpl against a VPIP provider whose external metadata carries a stream URL, a
 * resume position and the DASH format. The tests check the playout response built for live and VOD
 * items. request() calls getPlaybackParameters with a Completable that stores success or failure,
 * and reads the result right after the call. The tests therefore depend on the service completing
 * before it returns. Session capabilities come from a Kodein factory bound under the
 * SESSION_CAPABILITIES tag, which returns the same proxy for every argument.
 */
package com.sky.core.player.sdk.ovpService

import com.calrara.streamsentrycore.model.AssetMetadata
import com.calrara.streamsentrycore.model.ExternalMetadataObject
import com.calrara.streamsentrycore.model.PlaybackMetadata
import com.calrara.streamsentrycore.shared.StreamSentryShared
import com.calrara.streamsentrycore.util.VPIP
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.ovp.LivePlayoutResponse
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.common.ovp.VodPlayoutResponse
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.sessionController.SessionCapabilitiesArgs
import com.sky.core.player.sdk.util.Capabilities
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory

/** Playout data for a session: the SDK's OVP service asks the app's video-platform provider (VPIP). */
class OVPServiceImplTest {

    /**
     * A dynamic proxy that returns null from every method, so no device capabilities are needed.
     */
    private val capabilities = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Capabilities::class.java)) { _, _, _ -> null } as Capabilities
    /**
     * The tag and the factory's argument type must match the lookup OVPServiceImpl makes, or the
     * container cannot supply capabilities.
     */
    private val di = DI { bind<Capabilities>(tag = "SESSION_CAPABILITIES") with factory { _: SessionCapabilitiesArgs -> capabilities } }

    private fun request(provider: VPIP, item: OvpSessionItem): Result<PlayoutResponse> {
        var result: Result<PlayoutResponse>? = null
        OVPServiceImpl(provider, di).getPlaybackParameters(
            item, SessionOptions(), SessionMetadata(), null, false,
            Completable({ result = Result.success(it) }, { result = Result.failure(it) }),
        )
        // The !! throws if neither callback ran before getPlaybackParameters returned.
        return result!!
    }

    private fun provider(url: String, resumeMs: Long = 0) = VPIP().apply {
        // PlaybackMetadata takes the resume position first and the URL second; the other arguments
        // are the same in every test.
        externalMetadataObject = ExternalMetadataObject(
            AssetMetadata(guid = "g1"),
            PlaybackMetadata(resumeMs, url, StreamSentryShared.VideoFormat.DASH, false, null, null, 0),
        )
    }

    @Test
    fun liveSessionGetsTheStreamOfTheMetadataWithoutDrm() {
        // A Linear item must yield a LivePlayoutResponse.
        val response = request(provider("http://127.0.0.1:1/live.mpd"), OvpSessionItem("ch1", assetType = PlaybackType.Linear)).getOrThrow()

        assertTrue(response is LivePlayoutResponse)
        assertEquals("http://127.0.0.1:1/live.mpd", response.session.streamUrl)
        // The transport is the enum name "DASH", matching the metadata's VideoFormat.DASH.
        assertEquals(OVP.Transport.DASH.name, response.asset!!.format.transport)
        // No DRM type and no licence URL come out of this metadata.
        assertEquals(DrmType.None, response.protection.type)
        assertNull(response.protection.licenceAcquisitionUrl)
    }

    @Test
    fun vodSessionResumesFromTheBookmarkOfTheMetadata() {
        val response = request(provider("http://127.0.0.1:1/vod.mpd", resumeMs = 42_000), OvpSessionItem("v1", assetType = PlaybackType.VOD)).getOrThrow()

        assertTrue(response is VodPlayoutResponse)
        // resumeMs 42_000 becomes a bookmark at positionMS 42_000.
        assertEquals(42_000L, response.bookmark?.positionMS)
    }

    @Test
    fun noMediaUrlIsAnError() {
        // An empty URL ends in failure with an IllegalStateException rather than a response.
        val result = request(provider(""), OvpSessionItem("ch1", assetType = PlaybackType.Linear))

        assertTrue(result.exceptionOrNull() is IllegalStateException)
    }
}
