/*
 * The creators AddonComponentsModule hands its bindings: a device context from its arguments, and an
 * addon manager over the addon injector and the addon factory configuration the container holds.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.addon.common.DeviceContextImpl
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.addon.AddonManagerImpl
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.data.AddonManagerArgs
import com.sky.core.player.sdk.data.DeviceContextArgs
import org.kodein.di.bindings.BindingDI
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
        AddonManagerImpl(injector = di.instance(), addonFactoryConfiguration = di.instance())
}
