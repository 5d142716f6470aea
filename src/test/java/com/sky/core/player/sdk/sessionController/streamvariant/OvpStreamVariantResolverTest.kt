/*
 * Checks OvpStreamVariantResolver on live responses whose stream URLs contain $name$ placeholders.
 * liveResponse puts the same template into both the session URL and the single CDN endpoint, so
 * both can be checked after resolution. Each placeholder is filled from the stream variable with
 * that name, using its default option unless the options ask for an extended DVR window on a
 * response that supports one. The resolution also reports which window a resolved URL carries, and
 * a placeholder with no matching variable throws VariantResolutionException.
 */
package com.sky.core.player.sdk.sessionController.streamvariant

import com.sky.core.player.addon.common.playout.StreamVariable
import com.sky.core.player.sdk.common.DVRWindowMode
import com.sky.core.player.sdk.common.ovp.LivePlayoutResponse
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.shared.model.WindowDuration
import com.sky.core.player.sdk.util.UrlUtilImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A live playout response whose stream URLs are templates over the response's stream variables. */
@RunWith(RobolectricTestRunner::class)
class OvpStreamVariantResolverTest {
    /**
     * A minimal NamedValue carrying a name, a value and a default flag.
     */
    private class Option(override val name: String, override val value: String, override val isDefault: Boolean) : StreamVariable.NamedValue()

    private fun liveResponse(template: String, variables: List<StreamVariable>, isDvrWindowSupported: Boolean = false) = LivePlayoutResponse(
        session = OVP.Session.Original(template),
        protection = OVP.Protection(DrmType.None, null, null, null, null, null, null),
        asset = OVP.Asset(listOf(OVP.Cdn(template, null, "cdn-a", 1, true)), OVP.Capabilities("DASH", "NONE", OVP.VideoCodec.Unknown, OVP.AudioCodec.Unknown, "MP4", OVP.ColorSpace.SDR)),
        streamVariables = variables,
        isDvrWindowSupported = isDvrWindowSupported,
    )

    /**
     * The default option is "one", so $channel$ resolves to c1.
     */
    private val channel = StreamVariable("channel", mapOf("one" to Option("one", "c1", true), "two" to Option("two", "c2", false)))

    @Test
    fun theTemplatesAreFilledWithTheDefaultOptionsAndTheUrlTellsItsWindow() {
        val window = StreamVariable("dvrWindowDuration", mapOf("short" to Option("short", "PT2M", false), "long" to Option("long", "PT2H", true)))
        /**
         * The \$ escapes keep Kotlin from interpolating $channel; the defaults c1 and PT2H should
         * give .../live/c1/PT2H/manifest.mpd.
         */
        val resolved = OvpStreamVariantResolver(UrlUtilImpl())
            .resolveStreamVariants(liveResponse("https://cdn.test/live/\$channel\$/\$dvrWindowDuration\$/manifest.mpd", listOf(channel, window)), SessionOptions())

        val sessionUrl = resolved.session.streamUrl
        /**
         * The trailing "?" shows the resolver appends a query string, whose content is not
         * checked; the URL itself is the failure message.
         */
        assertTrue(sessionUrl, sessionUrl.startsWith("https://cdn.test/live/c1/PT2H/manifest.mpd?"))
        assertTrue(resolved.asset!!.endpoints.single().url.startsWith("https://cdn.test/live/c1/PT2H/manifest.mpd?"))
        /**
         * Looking up the resolved session URL yields the window of its PT2H option.
         */
        assertEquals(WindowDuration.TwoHours, resolved.variantResolution.variantInfo(sessionUrl)?.windowDuration)
    }

    @Test
    fun anExtendedWindowSessionPlaysTheOptionOfTheProvidersLongerWindow() {
        // Here the default is the short PT2M option, yet EXTENDED mode on a response that supports
        // DVR windows picks PT2H; the "2m" in the path is plain text.
        val window = StreamVariable("dvrWindowDuration", mapOf("short" to Option("short", "PT2M", true), "long" to Option("long", "PT2H", false)))
        val resolved = OvpStreamVariantResolver(UrlUtilImpl()).resolveStreamVariants(
            liveResponse("https://cdn.test/live/2m/\$dvrWindowDuration\$/manifest.mpd", listOf(window), isDvrWindowSupported = true),
            SessionOptions(dvrWindowMode = DVRWindowMode.EXTENDED),
        )

        val sessionUrl = resolved.session.streamUrl
        assertTrue(sessionUrl, sessionUrl.startsWith("https://cdn.test/live/2m/PT2H/manifest.mpd?"))
        assertEquals(WindowDuration.TwoHours, resolved.variantResolution.variantInfo(sessionUrl)?.windowDuration)
    }

    @Test(expected = VariantResolutionException::class)
    fun aTemplateNamingAVariableTheResponseLacksFails() {
        // The template names $region$, but the response only has a channel variable.
        OvpStreamVariantResolver(UrlUtilImpl()).resolveStreamVariants(liveResponse("https://cdn.test/live/\$region\$/manifest.mpd", listOf(channel)), SessionOptions())
    }
}
