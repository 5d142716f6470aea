/*
 * Builds a Kodein container that supplies the Ocellus addon, a metadata adapter, a wrapper factory
 * keyed by metadata, and a tagged background coroutine scope. The addon gets the container itself,
 * so it can pull the other bindings on demand. The configuration objects given to the constructor
 * are captured by the factory and shared by every wrapper it builds.
 */
package com.sky.core.player.sdk.addon.ocellus.di

import android.content.Context
import android.util.Log
import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.sdk.addon.metadata.AddonMetadataAdapter
import com.sky.core.player.sdk.addon.ocellus.OcellusAddon
import com.sky.core.player.sdk.addon.ocellus.OcellusSdkWrapperImpl
import com.sky.core.player.sdk.addon.ocellus.config.OcellusAddonConfiguration
import com.sky.core.player.sdk.addon.ocellus.config.OcellusAppConfiguration
import com.sky.core.player.sdk.addon.ocellus.config.OcellusDeviceConfiguration
import com.sky.core.player.sdk.addon.ocellus.config.OcellusUserConfiguration
import com.sky.core.player.sdk.addon.ocellus.data.OcellusMetadata
import com.sky.core.player.sdk.addon.ocellus.metadata.adapters.CommonOcellusMetadataAdapter
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider

class OcellusInjector(
    private val ocellusAddonConfiguration: OcellusAddonConfiguration,
    private val applicationContext: Context,
    private val ocellusAppConfiguration: OcellusAppConfiguration,
    private val ocellusDeviceConfiguration: OcellusDeviceConfiguration,
    private val ocellusUserConfiguration: OcellusUserConfiguration,
    private val proposition: AppConfiguration.Proposition,
    private val addonManagerDelegate: WeakReference<*>?,
) : DIAware {
    companion object {
        val TAG: String = OcellusInjector::class.java.simpleName
    }

    private val ocellusModule =
        DI.Module("OcellusModule") {
            // Each lookup under the "OCELLUS" tag builds a new addon that holds this container.
            bind<Addon>("OCELLUS") with provider { OcellusAddon(instance(), instance(tag = "ASYNC_COROUTINE_SCOPE"), di) }
            bind<AddonMetadataAdapter<*>>() with provider {
                CommonOcellusMetadataAdapter(
                    ocellusAddonConfiguration, ocellusAppConfiguration, ocellusDeviceConfiguration,
                    ocellusUserConfiguration, proposition,
                )
            }
            bind<OcellusSdkWrapperImpl>() with
                // The metadata is supplied at lookup time. Each call gives a new wrapper that
                // pairs that metadata with the injector's fixed configuration.
                factory {
                    metadata: OcellusMetadata ->
                    OcellusSdkWrapperImpl(
                        ocellusMetadata = metadata,
                        ocellusAddonConfiguration = ocellusAddonConfiguration,
                        applicationContext = applicationContext,
                        ocellusAppConfiguration = ocellusAppConfiguration,
                        ocellusDeviceConfiguration = ocellusDeviceConfiguration,
                        ocellusUserConfiguration = ocellusUserConfiguration,
                    )
                }
            bind<CoroutineScope>(tag = "ASYNC_COROUTINE_SCOPE") with
                provider {
                    // Each lookup gives a new scope. SupervisorJob keeps one failed child from
                    // cancelling its siblings. The handler logs uncaught exceptions instead of
                    // letting them propagate.
                    CoroutineScope(
                        SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, e ->
                            Log.e(TAG, "Error in Ocellus Coroutine scope", e)
                        },
                    )
                }
        }

    /**
     * This must stay below ocellusModule, because properties initialise in order and ocellusModule
     * would still be null when imported.
     */
    override val di: DI = DI { import(ocellusModule) }
}
