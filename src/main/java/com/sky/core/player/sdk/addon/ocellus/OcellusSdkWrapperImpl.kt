/*
 * One session's link to the Ocellus SDK: initializeSession makes an SDK client for the configured
 * environment and storage and starts its session with the app, device, session-start and asset
 * messages of the metadata; sessionDidStart reports the content, updateAsset a new asset, logEvent
 * one event (built only when a session is open) and endSession closes the session.
 */
package com.sky.core.player.sdk.addon.ocellus

import android.content.Context
import com.nbcuni.ocellussdk.client.OcellusClient
import com.nbcuni.ocellussdk.data.OcellusConfiguration
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.ContentChanged
import com.nbcuni.ocellussdk.messages.ocellus.messages.event.v1.EventType
import com.sky.core.player.sdk.addon.ocellus.config.OcellusAddonConfiguration
import com.sky.core.player.sdk.addon.ocellus.config.OcellusAppConfiguration
import com.sky.core.player.sdk.addon.ocellus.config.OcellusDeviceConfiguration
import com.sky.core.player.sdk.addon.ocellus.config.OcellusUserConfiguration
import com.sky.core.player.sdk.addon.ocellus.data.OcellusMetadata

internal class OcellusSdkWrapperImpl(
    private val ocellusMetadata: OcellusMetadata,
    private val ocellusAddonConfiguration: OcellusAddonConfiguration,
    private val applicationContext: Context,
    private val ocellusAppConfiguration: OcellusAppConfiguration,
    private val ocellusDeviceConfiguration: OcellusDeviceConfiguration,
    private val ocellusUserConfiguration: OcellusUserConfiguration,
) {
    private var client: OcellusClient? = null

    fun initializeSession(metadata: OcellusMetadata = ocellusMetadata) {
        client = OcellusClient(
            applicationContext,
            OcellusConfiguration(
                ocellusAddonConfiguration.env.toOcellusEnv(),
                metadata.getOcellusHeader(),
                ocellusDeviceConfiguration.toOcellusPlatform(),
            ),
            ocellusAddonConfiguration.storageType.toOcellusStorageType(),
        ).also {
            it.startSession(
                metadata.getOcellusAppData(), metadata.getOcellusDeviceData(), metadata.getSessionStarted(),
                metadata.getOcellusAsset(), metadata.getSessionTags(),
            )
        }
    }

    fun sessionDidStart(metadata: OcellusMetadata) {
        logEvent {
            EventType(
                ContentChanged(
                    metadata.colorSpace, metadata.contentId ?: metadata.sessionIdentifier, metadata.deliveryMethod,
                    metadata.getDrm(), metadata.playlistName, metadata.playlistClipPosition,
                ),
            )
        }
    }

    fun updateAsset(metadata: OcellusMetadata) {
        client?.updateAsset(metadata.getOcellusAsset())
    }

    fun logEvent(event: () -> EventType) {
        client?.logEvent(event())
    }

    fun endSession() {
        client?.endSession()
        client = null
    }
}
