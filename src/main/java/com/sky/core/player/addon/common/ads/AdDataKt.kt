@file:JvmName("AdDataKt")

package com.sky.core.player.addon.common.ads

import com.sky.core.player.addon.common.metadata.freewheelExtension

/**
 * Retrieves the programmatic ad identifier associated with this AdData instance.
 *
 * @return the programmatic ad id or null if not available
 */
fun AdData.getProgrammaticAdId(): String? =
    this.extensions.freewheelExtension?.marketUnifiedAdIdParameter?.value
