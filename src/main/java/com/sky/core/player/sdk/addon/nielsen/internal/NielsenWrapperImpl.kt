/*
 * NielsenWrapper over the measurement SDK's AppSdk: the SDK is set up with the configuration
 * dictionary, and metadata dictionaries go to it as JSON.
 */
package com.sky.core.player.sdk.addon.nielsen.internal

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.DeviceContextImpl
import com.torvetia.app.sdk.AppSdk
import org.json.JSONObject

internal class NielsenWrapperImpl(
    appConfigDictionary: Map<String, Any>,
    deviceContext: DeviceContext,
) : NielsenWrapper {
    private val appSdk = AppSdk((deviceContext as DeviceContextImpl).context, JSONObject(appConfigDictionary), null)

    override fun play(metadata: Map<String, *>) = appSdk.play(JSONObject(metadata).toString())

    override fun loadMetadata(metadata: Map<String, *>) = appSdk.loadMetadata(JSONObject(metadata))

    override fun setPlayheadPosition(position: Long) = appSdk.setPlayheadPosition(position)

    override fun sendID3(id3: String) = appSdk.sendID3(id3)

    override fun stop() = appSdk.stop()

    override fun end() = appSdk.end()
}
