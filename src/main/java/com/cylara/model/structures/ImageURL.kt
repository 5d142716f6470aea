/*
 * Returns one image address from up to three JSON-bound fields. It picks the order from the
 * cloudinary feature flag, which it reads again on every call. The flag value must be a Boolean,
 * or the cast throws.
 */
package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonProperty
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features

class ImageURL {
    @JsonProperty("aims")
    var aims: String? = null
        private set

    @JsonProperty("telemundo")
    var telemundo: String? = null
        private set

    @JsonProperty("cloudinary")
    var cloudinary: String? = null
        private set

    fun getUrl(): String? {
        // With the flag on, the order is cloudinary, then aims, then telemundo. With it off,
        // cloudinary is ignored, so an object with only cloudinary set returns null.
        return when (ConfigManager.getFeatureValue(Features.cloudinary) as Boolean) {
            true -> {
                this.cloudinary ?: this.aims ?: this.telemundo
            }
            else -> {
                this.aims ?: this.telemundo
            }
        }
    }
}
