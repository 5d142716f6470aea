package com.sky.core.player.sdk.addon.comScore.internal

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.sdk.addon.comScore.ComScoreConfiguration
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * A function that returns a new ComScore [Addon] instance.
 *
 * @param di The [DI] container providing the [DeviceContext] and [AppConfiguration.Proposition]
 * @param config The [ComScoreConfiguration] required for ComScore configuration
 *
 * @return An instance of [Addon]
 */
internal fun newComScoreAddonInstance(
    di: DI,
    config: ComScoreConfiguration,
): Addon = ComScoreAddon(
    wrapper = ComScoreWrapperImpl(
        configuration = config,
        deviceContext = di.direct.instance<DeviceContext>(),
    ),
    deviceContext = di.direct.instance<DeviceContext>(),
    proposition = di.direct.instance<AppConfiguration.Proposition>(),
)
