package com.cylara.image

import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features

object ImageUtils {
    /** Whether Cloudinary URLs are used when an image has one (the "cloudinary" flag). */
    val cloudinary: Boolean
        get() = ConfigManager.getFeatureValue(Features.cloudinary) as? Boolean ?: false
}
