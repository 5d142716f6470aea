/*
 * Builds a Conviva addon by wrapping the caller's DI container and configuration in a
 * ConvivaInjector and resolving ConvivaAddon from it.
 */
package com.sky.core.player.sdk.addon.conviva

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.sdk.addon.conviva.di.ConvivaInjector
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * Factory function to create an instance of the Conviva addon
 */
fun newConvivaAddonInstance(di: DI, config: ConvivaConfiguration): Addon {
    return ConvivaInjector(config, di).direct.instance<ConvivaAddon>()
}
