/*
 * Adds an image lookup to ContentItem that follows the same flag-driven order as ImageURL.getUrl,
 * but falls back to the item's tease when every imageURL field is null.
 */
@file:JvmName("ImageURLKt")

package com.cylara.model.structures

import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features

fun ContentItem.getImageUrl(useTease1x1: Boolean): String? {
    return when (ConfigManager.getFeatureValue(Features.cloudinary) as Boolean) {
        true -> {
            this.imageURL?.cloudinary ?:
                    this.imageURL?.aims ?:
                    this.imageURL?.telemundo ?:
                    this.tease
        }
        else -> {
            // useTease1x1 matters only with the flag off. It then returns tease1x1 alone, even
            // when that is null, with no fallback.
            when (useTease1x1) {
                true -> {
                    this.tease1x1
                }
                else -> {
                    this.imageURL?.aims ?:
                            this.imageURL?.telemundo ?:
                            this.tease
                }
            }
        }
    }
}
