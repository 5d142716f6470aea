/*
 * The creators AddonComponentsModule hands its bindings: a device context from its arguments, an
 * addon manager over the addon injector and the addon factory configuration built for the same
 * arguments, the addon injector's constructor, and those two from the SDK's configuration.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.DeviceContextImpl
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.internal.data.PlayerMetadata
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.sdk.addon.AddonFactoryConfiguration
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration
import com.sky.core.player.sdk.addon.di.AddonInjectorImpl
import com.sky.core.player.sdk.addon.externalDisplay.ExternalDisplayConfiguration
import com.sky.core.player.sdk.data.Configuration
import java.lang.ref.WeakReference
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.addon.AddonManagerImpl
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.data.AddonManagerArgs
import com.sky.core.player.sdk.data.DeviceContextArgs
import org.kodein.di.bindings.BindingDI
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

internal object DeviceContextFactory : (BindingDI<Any>, DeviceContextArgs) -> DeviceContextImpl {
    override fun invoke(di: BindingDI<Any>, args: DeviceContextArgs): DeviceContextImpl =
        DeviceContextImpl(
            context = args.context,
            userAgent = di.instance("USER_AGENT_STRING"),
            playerName = PLAYER_NAME,
            playerVersion = CoreSDK.version(),
            sdkName = SDK_NAME,
            sdkVersion = CoreSDK.version(),
        )

    private const val PLAYER_NAME = "helio"
    private const val SDK_NAME = "CoreVideoSDK"
}

internal object AddonManagerFactory : (BindingDI<Any>, AddonManagerArgs) -> AddonManager {
    override fun invoke(di: BindingDI<Any>, args: AddonManagerArgs): AddonManager =
        AddonManagerImpl(injector = di.instance(arg = args), addonFactoryConfiguration = di.instance(arg = args))
}

/** The addon injector's constructor, as the eight-argument function AddonInjectorFactory calls. */
internal object AddonComponentsFunctionProvider : (NoArgBindingDI<Any>) -> AddonInjectorCreator {
    override fun invoke(di: NoArgBindingDI<Any>): AddonInjectorCreator = ::AddonInjectorImpl
}

internal typealias AddonInjectorCreator = Function8<DeviceContext, AppConfiguration, AdvertisingConfiguration?, Map<*, *>,
    Map<*, *>, String?, WeakReference<*>?, PlayerMetadata?, AddonInjector>

/**
 * A session's addon injector: the device, the app and the advertising configuration of the SDK's
 * configuration, the session's obfuscated ids, and the addon manager's delegate, held weakly.
 */
internal object AddonInjectorFactory : (BindingDI<Any>, AddonManagerArgs) -> AddonInjector {
    override fun invoke(di: BindingDI<Any>, args: AddonManagerArgs): AddonInjector {
        val configuration = di.instance<Configuration>()
        @Suppress("UNCHECKED_CAST")
        val create = di.instance<Function8<*, *, *, *, *, *, *, *, *>>() as AddonInjectorCreator
        return create(
            di.instance(arg = DeviceContextArgs(di.instance("APPLICATION_CONTEXT"), configuration)),
            configuration.appConfiguration(di.instance("BUILD_CONFIG_DEBUG")),
            configuration.getAdvertisingConfiguration(di.instance("BUILD_CONFIG_PREFERRED_MEDIA_TYPE")),
            args.obfuscatedProfileIds,
            args.obfuscatedPersonaIds,
            null,
            WeakReference(args.addonManagerDelegate),
            null,
        )
    }
}

/**
 * What the addon factory builds a session's addons from: the SDK's configuration, with the
 * session's display-addon override (the external display left unwatched without one).
 */
internal object AddonFactoryConfigurationFactory : (BindingDI<Any>, AddonManagerArgs) -> AddonFactoryConfiguration {
    override fun invoke(di: BindingDI<Any>, args: AddonManagerArgs): AddonFactoryConfiguration {
        val configuration = di.instance<Configuration>()
        return AddonFactoryConfiguration(
            advertConfiguration = configuration.getAdvertisingConfiguration(di.instance("BUILD_CONFIG_PREFERRED_MEDIA_TYPE")),
            appConfiguration = configuration.appConfiguration(di.instance("BUILD_CONFIG_DEBUG")),
            displayAddonsConfiguration = args.displayAddonsConfigurationOverride
                ?: DisplayAddonsConfiguration(ExternalDisplayConfiguration(enabled = false)),
            eventBoundaryConfiguration = null,
            addonConfigurations = configuration.addonConfigurations,
        )
    }
}

private fun Configuration.appConfiguration(isDebug: Boolean) = AppConfiguration(
    proposition = clientInformation.proposition,
    clientName = clientName,
    territory = clientInformation.countryIso,
    isDebug = isDebug,
)
