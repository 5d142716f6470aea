/*
 * Builds a Kodein container for the Conviva addon that inherits the host container's bindings and
 * adds the addon's own. The addon, the buffering workaround and the metadata adapter are each
 * built from the same ConvivaConfiguration (the adapter is bound once, typed). Subclasses can
 * replace the analytics wrapper binding by overriding bindConvivaAnalyticsWrapper.
 */
package com.sky.core.player.sdk.addon.conviva.di

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.sdk.addon.conviva.AudioTrackChangeInducedBufferingWorkaround
import com.sky.core.player.sdk.addon.conviva.ConvivaAddon
import com.sky.core.player.sdk.addon.conviva.ConvivaAnalyticsWrapper
import com.sky.core.player.sdk.addon.conviva.ConvivaAnalyticsWrapperImpl
import com.sky.core.player.sdk.addon.conviva.ConvivaConfiguration
import com.sky.core.player.sdk.addon.conviva.metadata.adapters.CommonConvivaMetadataAdapter
import com.sky.core.player.sdk.addon.metadata.AddonMetadataAdapter

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

public open class ConvivaInjector(convivaConfiguration: ConvivaConfiguration, injector : DIAware) : DIAware {

    private val convivaModule : DI.Module = DI.Module("ConvivaModule") {
        // With provider, every retrieval builds a new ConvivaAddon.
        bind<ConvivaAddon>() with provider { ConvivaAddon(convivaConfiguration, instance(), instance(), instance()) }
        bindConvivaAnalyticsWrapper(convivaConfiguration)
        bind<AudioTrackChangeInducedBufferingWorkaround>() with provider { AudioTrackChangeInducedBufferingWorkaround() }
        // One adapter per addon container. The player name falls back to the device context's; no
        // viewer id reaches the addon, so it reports "NA" as for the other missing values.
        bind<AddonMetadataAdapter<CommonConvivaMetadataAdapter.CommonData>>() with singleton {
            CommonConvivaMetadataAdapter(
                instance(), convivaConfiguration,
                convivaConfiguration.playerName ?: instance<DeviceContext>().playerName, viewerId = "NA",
            )
        }
    }

    // Extends the host container with the Conviva bindings
    override val di: DI = DI {
        // Extending makes the host container's bindings resolvable here, alongside the bindings
        // from the Conviva module.
        extend(injector.di)
        import(convivaModule)
    }

    public open fun DI.Builder.bindConvivaAnalyticsWrapper(convivaConfiguration: ConvivaConfiguration) {
        // With singleton, the container builds one wrapper and returns it on every retrieval.
        bind<ConvivaAnalyticsWrapper>() with singleton { ConvivaAnalyticsWrapperImpl(convivaConfiguration, instance("BUILD_CONFIG_DEBUG"), di) }
    }
}
