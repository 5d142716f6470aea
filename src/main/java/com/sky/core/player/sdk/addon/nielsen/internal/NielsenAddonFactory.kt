/*
 * Builds the analytics addon from its configuration and the dependency container. It creates a
 * tagged logger and a wrapper provider, and wraps a metadata adapter into the type the addon
 * accepts. All of these share the same config object.
 */
package com.sky.core.player.sdk.addon.nielsen.internal

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.sdk.addon.metadata.AddonMetadataAdapter
import com.sky.core.player.sdk.addon.nielsen.NielsenConfiguration
import com.sky.core.player.sdk.addon.nielsen.internal.metadata.NielsenMetadataAdapter

import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

internal fun newNielsenAddonInstance(
  di: DI,
  config: NielsenConfiguration,
): Addon {
  // The logger is resolved by a string argument, which labels its output with the addon name.
  val logger = di.direct.instance<String, NativeLogger>(arg = "NielsenAddon")

  // The wrapper is created lazily through this lambda, so the device context inside it is resolved
  // only when a wrapper is built for an event map.
  val wrapperProvider = NielsenWrapperProvider(
    config,
    wrapperImplementation = { eventMap ->
      NielsenWrapperImpl(
        eventMap,
        deviceContext = di.direct.instance()
      )
    }
  )

  return NielsenAddon(
    wrapperProvider,
    config,
    with(AddonMetadataAdapter) {
      NielsenMetadataAdapter(
        appConfiguration = di.direct.instance(),
        deviceContext = di.direct.instance(),
        nielsenConfiguration = config,
        dateProvider = di.direct.instance()
      ).toAdapterOfDataSuperClass()
    },
    logger
  )
}
