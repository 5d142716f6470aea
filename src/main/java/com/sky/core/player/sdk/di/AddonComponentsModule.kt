/*
 * Registers the addon bindings in a Kodein builder when the object is invoked on that builder.
 * Device contexts and addon managers are built per lookup from their argument objects, and an
 * eight-argument function value (the addon injector's constructor) comes from a provider; an addon
 * manager's injector and factory configuration are built from the same argument object.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.DeviceContextImpl
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.sdk.addon.AddonFactoryConfiguration
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.data.AddonManagerArgs
import com.sky.core.player.sdk.data.DeviceContextArgs
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.provider

internal object AddonComponentsModule : (DI.Builder) -> Unit {
    override fun invoke(module: DI.Builder) {
        bindAddonComponents(module)
    }

    private fun bindAddonComponents(module: DI.Builder) {
        // A factory binding builds a new DeviceContextImpl on each lookup from the
        // DeviceContextArgs passed in, and callers ask for it as DeviceContext.
        module.bind<DeviceContext>() with module.factory<Any, DeviceContextArgs, DeviceContextImpl>(DeviceContextFactory)

        module.bind<AddonManager>() with module.factory<Any, AddonManagerArgs, AddonManager>(AddonManagerFactory)

        // The provider hands out a constructor reference, bound under its plain function type
        module.bind<Function8<*, *, *, *, *, *, *, *, *>>() with module.provider(AddonComponentsFunctionProvider)

        module.bind<AddonInjector>() with module.factory<Any, AddonManagerArgs, AddonInjector>(AddonInjectorFactory)
        module.bind<AddonFactoryConfiguration>() with
            module.factory<Any, AddonManagerArgs, AddonFactoryConfiguration>(AddonFactoryConfigurationFactory)
    }
}
