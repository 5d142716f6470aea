/*
 * The Adobe media addon's container: the addon's own bindings (mobile core start-up, the
 * heartbeat factory, the addon under the "ADOBE" tag) over the SDK's addon container, which
 * supplies the device context, application, proposition, date provider, logger and obfuscated ids.
 */
package com.sky.core.player.sdk.addon.adobe.di

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.sdk.addon.adobe.AdobeMediaAddon
import com.sky.core.player.sdk.addon.adobe.AdobeMediaConfiguration
import com.sky.core.player.sdk.addon.adobe.AdobeMediaHeartbeatFactory
import com.sky.core.player.sdk.addon.adobe.AdobeMediaHeartbeatFactoryImpl
import com.sky.core.player.sdk.addon.adobe.MobileCoreConfig
import com.sky.core.player.sdk.addon.adobe.MobileCoreInitializer
import com.sky.core.player.sdk.addon.adobe.MobileCoreInitializerImpl
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

class AdobeInjector(configuration: AdobeMediaConfiguration, parent: DI) : DIAware {
    override val di: DI = DI {
        extend(parent)
        bind<MobileCoreInitializer>() with singleton { MobileCoreInitializerImpl }
        bind<MobileCoreConfig>() with singleton { MobileCoreConfig() }
        bind<AdobeMediaHeartbeatFactory>() with singleton { AdobeMediaHeartbeatFactoryImpl() }
        bind<Addon>(tag = "ADOBE") with provider {
            AdobeMediaAddon(configuration, instance<DeviceContext>().playerName, instance(), this@AdobeInjector)
        }
    }
}
