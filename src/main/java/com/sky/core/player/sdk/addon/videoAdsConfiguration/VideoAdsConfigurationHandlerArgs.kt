/*
 * What a video ads configuration handler is built with: the name of the addon it works for (named
 * in the errors it reports) and the addon's DI container.
 */
package com.sky.core.player.sdk.addon.videoAdsConfiguration

import org.kodein.di.DI

data class VideoAdsConfigurationHandlerArgs(
    val addonName: String,
    val kodein: DI,
)
