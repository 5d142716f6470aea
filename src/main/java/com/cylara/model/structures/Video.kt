package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonTypeInfo
import java.util.Locale

/**
 * Falls back to Video when the type name is absent or unrecognized.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = Video::class)
open class Video : ContentItem() {

    var associatedPlaylist: String? = null
        private set

    /** Address of a short muted clip that lists may play in place of the image. */
    var preview: String? = null
        private set

    /**
     * Live status is derived from duration. It is true only when duration equals "live", ignoring
     * case. Locale.US keeps lowercasing consistent across device locales. A null duration gives
     * false.
     */
    val isLive: Boolean
        get() = duration?.lowercase(Locale.US) == "live"

    var duration: String? = null

    /** True for a portrait video that plays in the vertical player, not in lists. */
    @JsonProperty("isVertical")
    var isVertical: Boolean? = null

    /** True when the video plays without ads. */
    var disableAds: Boolean? = null

    /** True when the video needs a signed-in user; null counts as not gated. */
    @JsonProperty("isGated")
    var isGated: Boolean? = null

    var freeWheel: Freewheel? = null
        private set

    var mpxID: String? = null
        private set

    /**
     * Publicly settable, unlike most fields here.
     */
    var videoUrl: String? = null

    var captionLinks: CaptionLinks? = null
        private set

    class Freewheel {
        var fileName: String? = null
            private set
        var externalAdvertiserId: String? = null
            private set
        var target: Map<String, String>? = null
            private set
    }

    class CaptionLinks {
        var srt: String? = null
            private set

        var webvtt: String? = null
            private set
    }

}
