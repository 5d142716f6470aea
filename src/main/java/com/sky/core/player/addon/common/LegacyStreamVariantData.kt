/*
 * Classifies a stream URL into a provider variant with a window length, and rewrites that URL to
 * point at another window length. fromURL picks the variant from the playback type and from
 * markers in the URL path. Each variant's convertTo then swaps its own window marker in the URL
 * text for the target's marker. All of this is pure string work on immutable data, so the calls
 * can happen in any order.
 */
package com.sky.core.player.addon.common

import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.shared.model.StreamingProvider
import com.sky.core.player.sdk.shared.model.WindowDuration
import io.ktor.http.Url

sealed class LegacyStreamVariantData {
    abstract val url: String
    abstract val windowDuration: WindowDuration
    /**
     * Returns a URL for the requested window; an Unknown target, or a window the variant cannot
     * express, gives back its own url unchanged.
     */
    abstract fun convertTo(convertToDuration: WindowDuration): String

    /**
     * Harmonic URLs name the window in the manifest file name: master_2min., master_2hr.,
     * master_4hr., or plain master. for the full event.
     */
    data class Harmonic(override val url: String, override val windowDuration: WindowDuration) :
        LegacyStreamVariantData() {
        override fun convertTo(convertToDuration: WindowDuration): String {
            return when (windowDuration) {
                WindowDuration.TwoMinutes -> {
                    when (convertToDuration) {
                        WindowDuration.TwoMinutes, WindowDuration.Unknown -> url
                        // String.replace rewrites every occurrence anywhere in the URL, for
                        // example .../master_2min.m3u8 becomes .../master_2hr.m3u8; if the marker
                        // is absent, the URL comes back unchanged.
                        WindowDuration.TwoHours -> url.replace("master_2min.", "master_2hr.")
                        WindowDuration.FourHours -> url.replace("master_2min.", "master_4hr.")
                        WindowDuration.FullEvent -> url.replace("master_2min.", "master.")
                    }
                }
                // A Harmonic with an Unknown window has no marker to swap, so every target returns
                // the URL as is.
                WindowDuration.Unknown -> url
                WindowDuration.TwoHours -> {
                    when (convertToDuration) {
                        WindowDuration.TwoMinutes -> url.replace("master_2hr.", "master_2min.")
                        WindowDuration.TwoHours, WindowDuration.Unknown -> url
                        WindowDuration.FourHours -> url.replace("master_2hr.", "master_4hr.")
                        WindowDuration.FullEvent -> url.replace("master_2hr.", "master.")
                    }
                }
                WindowDuration.FourHours -> {
                    when (convertToDuration) {
                        WindowDuration.TwoMinutes -> url.replace("master_4hr.", "master_2min.")
                        WindowDuration.TwoHours -> url.replace("master_4hr.", "master_2hr.")
                        WindowDuration.FourHours, WindowDuration.Unknown -> url
                        WindowDuration.FullEvent -> url.replace("master_4hr.", "master.")
                    }
                }
                WindowDuration.FullEvent -> {
                    when (convertToDuration) {
                        // The windowed markers continue with an underscore, so master. matches
                        // only the plain full-event name; .../master.m3u8 becomes
                        // .../master_2min.m3u8.
                        WindowDuration.TwoMinutes -> url.replace("master.", "master_2min.")
                        WindowDuration.TwoHours -> url.replace("master.", "master_2hr.")
                        WindowDuration.FourHours -> url.replace("master.", "master_4hr.")
                        WindowDuration.FullEvent, WindowDuration.Unknown -> url
                    }
                }
            }
        }
    }


    /**
     * IStreamPlanet URLs carry the window as a path segment: /2m/, /2h/ or /event/; there is no
     * four-hour segment, so four hours maps onto /2h/.
     */
    data class IStreamPlanet(override val url: String, override val windowDuration: WindowDuration) :
        LegacyStreamVariantData() {
        override fun convertTo(convertToDuration: WindowDuration): String {
            return when (windowDuration) {
                WindowDuration.TwoMinutes -> {
                    when (convertToDuration) {
                        WindowDuration.TwoMinutes, WindowDuration.Unknown -> url
                        // Both two-hour and four-hour targets use the /2h/ segment, so
                        // .../live/2m/index.m3u8 becomes .../live/2h/index.m3u8 for either.
                        WindowDuration.TwoHours, WindowDuration.FourHours -> url.replace(
                            "/2m/",
                            "/2h/"
                        )

                        WindowDuration.FullEvent -> url.replace("/2m/", "/event/")
                    }
                }
                WindowDuration.Unknown -> url
                WindowDuration.TwoHours -> {
                    when (convertToDuration) {
                        WindowDuration.TwoMinutes -> url.replace("/2h/", "/2m/")
                        WindowDuration.TwoHours, WindowDuration.FourHours, WindowDuration.Unknown -> url
                        WindowDuration.FullEvent -> url.replace("/2h/", "/event/")
                    }
                }
                WindowDuration.FourHours -> {
                    when (convertToDuration) {
                        WindowDuration.TwoMinutes, WindowDuration.TwoHours, WindowDuration.FourHours, WindowDuration.Unknown, WindowDuration.FullEvent -> url
                    }
                }
                WindowDuration.FullEvent -> {
                    when (convertToDuration) {
                        WindowDuration.TwoMinutes -> url.replace("/event/", "/2m/")
                        WindowDuration.TwoHours -> url.replace("/event/", "/2h/")
                        WindowDuration.FourHours, WindowDuration.FullEvent, WindowDuration.Unknown -> url
                    }
                }
            }
        }
    }

    /**
     * Always reports FullEvent and never rewrites, whatever window is asked for.
     */
    data class EncodingCom(override val url: String) : LegacyStreamVariantData() {
        override val windowDuration: WindowDuration
            get() = WindowDuration.FullEvent

        override fun convertTo(convertToDuration: WindowDuration): String {
            return url
        }
    }

    data class Unknown(override val url: String) : LegacyStreamVariantData() {
        override val windowDuration: WindowDuration
            get() = WindowDuration.Unknown

        override fun convertTo(convertToDuration: WindowDuration): String {
            return url
        }
    }

    /**
     * The when covers every sealed subclass without an else, so adding a variant will not compile
     * until it gets a provider here.
     */
    fun toStreamingProvider(): StreamingProvider {
        return when (this) {
            is EncodingCom -> StreamingProvider.EncodingCom
            is Harmonic -> StreamingProvider.Harmonic
            is IStreamPlanet -> StreamingProvider.IStreamPlanet
            is Unknown -> StreamingProvider.Unknown
        }
    }

    companion object {
        // Live types are classified by markers in the URL path; on-demand types are always EncodingCom
        fun fromURL(url: String, playbackType: CommonPlaybackType): LegacyStreamVariantData {
            // This when is the function's return value, so the compiler requires it to cover every
            // playback type; on-demand types skip URL parsing entirely.
            return when (playbackType) {
                CommonPlaybackType.Vod,
                CommonPlaybackType.VodStb,
                CommonPlaybackType.Preview,
                CommonPlaybackType.Download,
                CommonPlaybackType.Clip,
                    -> EncodingCom(url)
                CommonPlaybackType.FullEventReplay,
                CommonPlaybackType.SingleLiveEvent,
                CommonPlaybackType.Linear,
                CommonPlaybackType.LiveStb,
                    -> {
                    // Only the encoded path is inspected, so markers in the host or query do not
                    // affect classification, though later rewrites act on the whole URL.
                    val path = Url(url).encodedPath

                    // Order matters: -4s-v2 must be tested before -4s because -4s is a substring
                    // of it, and the IStreamPlanet segments win over any Harmonic marker in the
                    // same path.
                    return path.let {
                        if (it.contains("/2m/")) {
                            return@let IStreamPlanet(url, WindowDuration.TwoMinutes)
                        } else if (it.contains("/2h/")) {
                            return@let IStreamPlanet(url, WindowDuration.TwoHours)
                        }else if (it.contains("/event/")) {
                            return@let IStreamPlanet(url, WindowDuration.FullEvent)
                        } else if (it.contains("-4s-v2")) {
                            return@let harmonicv2FromUrl(it, url)
                        } else if (it.contains("-4s")) {
                            // A plain -4s stream is upgraded to its -v2 two-minute form, so
                            // /ch-4s/master.m3u8 becomes /ch-4s-v2/master_2min.m3u8 with a
                            // TwoMinutes window.
                            return@let Harmonic(
                                url.replace("-4s", "-4s-v2").replace("master.", "master_2min."),
                                windowDuration = WindowDuration.TwoMinutes
                            )
                        } else {
                            return@let Unknown(url)
                        }
                    }
                }
            }
        }

        /**
         * Reads the window from the manifest name in the path but keeps the full URL; a path
         * ending /x-4s-v2/master_4hr.m3u8 gives a FourHours Harmonic, and one with no master
         * marker gives Unknown.
         */
        private fun harmonicv2FromUrl(path: String, url: String): LegacyStreamVariantData {
            return when {
                path.contains("master_2min.") -> Harmonic(url, WindowDuration.TwoMinutes)
                path.contains("master_2hr.") -> Harmonic(url, WindowDuration.TwoHours)
                path.contains("master_4hr.") -> Harmonic(url, WindowDuration.FourHours)
                path.contains("master.") -> Harmonic(url, WindowDuration.FullEvent)
                else -> Unknown(url)
            }
        }
    }
}
