/*
 * Asset and device identifiers kept from code shrinking; both optional and null by default.
 */
package com.solroria.adinsertion.components.drm

import androidx.annotation.Keep

@Keep
data class DrmInfoBody(
    val assetId: String? = null,
    val deviceId: String? = null
)
