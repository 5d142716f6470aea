/*
 * Builds the open-measurement addon from its configuration and the addon container: the wrapper
 * over the Open Measurement SDK gets the device context and the reader of the SDK's script (the
 * container's ResourceReader when one is bound, else the app's assets).
 */
package com.sky.core.player.sdk.addon.openMeasurement

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.DeviceContextImpl
import com.sky.core.player.sdk.addon.openMeasurement.util.AssetResourceReader
import com.sky.core.player.sdk.addon.openMeasurement.util.ResourceReader
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.instanceOrNull

internal fun DI.newOpenMeasurementAddonInstance(configuration: OpenMeasurementConfiguration): Addon {
    val deviceContext = direct.instance<DeviceContext>()
    val resourceReader = direct.instanceOrNull<ResourceReader>()
        ?: AssetResourceReader((deviceContext as DeviceContextImpl).context.applicationContext)
    return OpenMeasurementAddon(OpenMeasurementWrapperImpl(deviceContext, resourceReader), configuration)
}
