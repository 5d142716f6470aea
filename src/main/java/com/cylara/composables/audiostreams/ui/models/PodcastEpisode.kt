/*
 * Serializable data model for a single podcast episode. Every field is nullable and defaults to
 * null, so JSON that leaves out a key still decodes. Some fields are `var` so they can be filled
 * in after decoding. The gating flag is read from the `isGated` key into a private property and
 * exposed only through the `Gateable` overrides below.
 */
package com.cylara.composables.audiostreams.ui.models

import com.cylara.model.structures.Analytics
import com.cylara.model.structures.Gateable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class PodcastEpisode(val duration: String? = null,
                          val durationInSeconds: Long? = null,
                          val episodeDetails: String? = null,
                          var episodeThumbnail: String? = null,
                          var episodeNumber: String? = null,
                          var tease: String? = null,
                          var podcastName: String? = null,
                          var explicit: String? = null,
                          val title: String? = null,
                          val type: String? = null,
                          val pubDate: String? = null,
                          val sourceURL: String? = null,
                          @Contextual val tracking: Analytics? = null,
                          @SerialName("isGated") private var isGated: Boolean? = false): Gateable() {

    /**
     * Returns the stored flag as is. This is false when the key was absent, but null if the JSON
     * held an explicit null.
     */
    override fun isGated(): Boolean? {
        return isGated
    }

    /**
     * Accepts null as well, which overwrites the false default.
     */
    override fun setGated(value: Boolean?) {
        isGated = value
    }
}
