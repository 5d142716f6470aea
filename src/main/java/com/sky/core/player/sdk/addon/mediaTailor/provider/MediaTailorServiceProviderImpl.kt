/*
 * Base of the MediaTailor service providers (automatic and proxy): holds what both take from the
 * addon's injector, the video ads configuration handler (asked for in the addon's name), a logger
 * named after the provider, the URL encoder, and the avail suppression sent with the bootstrap.
 */
package com.sky.core.player.sdk.addon.mediaTailor.provider

import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.internal.util.URLEncoder
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VideoAdsConfigurationHandlerArgs
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VideoAdsConfigurationHandlerInterface
import org.kodein.di.DIAware
import org.kodein.di.instance

internal abstract class MediaTailorServiceProviderImpl(
    injector: DIAware,
    addonName: String,
    tag: String,
) : MediaTailorServiceProvider {

    protected val vacHandler: VideoAdsConfigurationHandlerInterface by injector.di.instance(
        arg = VideoAdsConfigurationHandlerArgs(addonName, injector.di)
    )
    protected val logger: NativeLogger by injector.di.instance(arg = tag)
    protected val urlEncoder: URLEncoder by injector.di.instance()

    /**
     * MediaTailor's availSuppression object: OFF, every avail is filled.
     */
    protected val adSuppressionStrategy: Map<String, Any> = mapOf("mode" to "OFF")
}
