/*
 * Wraps the comScore Analytics and StreamingAnalytics libraries behind ComScoreWrapper so the
 * addon can report one playback session. initialise must run first: it registers or updates the
 * publisher client with persistent labels and creates the StreamingAnalytics that every metadata
 * and tracking call goes through. Until then those calls find a null session and return Unit
 * without reporting.
 */
package com.sky.core.player.sdk.addon.comScore.internal

import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.comscore.streaming.StreamingAnalytics
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.DeviceContextImpl
import com.sky.core.player.sdk.addon.comScore.ComScoreConfiguration
import com.sky.core.player.sdk.addon.comScore.metadata.PersistentMetadata
import com.sky.core.player.sdk.addon.comScore.metadata.StreamingMetadata

internal class ComScoreWrapperImpl(
    private val configuration: ComScoreConfiguration,
    private val deviceContext: DeviceContext,
) : ComScoreWrapper {
    private var streamingAnalytics: StreamingAnalytics? = null

    /**
     * Looked up on every access rather than cached, so it reflects whether Analytics currently
     * holds a client for this publisherId; null means none was found.
     */
    private val publisherConfiguration: PublisherConfiguration?
        get() {
            val analytics = Analytics.getConfiguration()
            return analytics?.getPublisherConfiguration(configuration.publisherId)
        }

    override fun initialise(
        persistentMetadata: PersistentMetadata,
    ) {
        // When a client for publisherId is found, only the labels are added to it;
        // startComScoreAnalytics runs only when the lookup returns null.
        publisherConfiguration?.also {
            it.addPersistentLabels(persistentMetadata.toNative())
        } ?: run {
            startComScoreAnalytics(
                metadata = persistentMetadata
            )
        }
        // Each call replaces any earlier StreamingAnalytics with a fresh one and opens a new
        // playback session on it.
        streamingAnalytics = StreamingAnalytics().also {
            it.createPlaybackSession()
        }
    }

    override fun setAdMetadata(
        streamingMetadata: StreamingMetadata,
        adType: AdType,
    ) = streamingAnalytics?.setMetadata(
        ComScoreWrapperImplKt.toAdvertisementMetadata(streamingMetadata, adType)
    ) ?: Unit

    override fun setContentMetdata(
        streamingMetadata: StreamingMetadata,
        contentType: ContentType,
    ) = streamingAnalytics?.setMetadata(
        ComScoreWrapperImplKt.toContentMetadata(streamingMetadata, contentType)
    ) ?: Unit

    override fun trackPlay() = streamingAnalytics?.notifyPlay() ?: Unit

    override fun trackPause() = streamingAnalytics?.notifyPause() ?: Unit

    /**
     * The also block runs on the result of the safe call, so removeAllPersistentLabels runs even
     * when no session exists.
     */
    override fun trackStop() = streamingAnalytics?.notifyEnd().also {
        removeAllPersistentLabels()
    } ?: Unit

    override fun trackAdvertStart() = streamingAnalytics?.notifyPlay() ?: Unit

    override fun trackSeekStart() = streamingAnalytics?.notifySeekStart() ?: Unit

    private fun startComScoreAnalytics(
        metadata: PersistentMetadata,
    ) {
        // Builds a client with secure transmission and the persistent labels, registers it, then
        // sets application name and version before starting; the start step casts deviceContext to
        // DeviceContextImpl, which throws ClassCastException for any other DeviceContext.
        val publisherConfiguration =
            PublisherConfiguration.Builder().publisherId(
                configuration.publisherId,
            ).persistentLabels(
                metadata.toNative(),
            ).secureTransmission(
                true,
            ).build()
        val analyticsConfiguration = Analytics.getConfiguration()
        analyticsConfiguration.addClient(
            publisherConfiguration,
        )
        analyticsConfiguration.setApplicationName(deviceContext.applicationName)
        analyticsConfiguration.setApplicationVersion(configuration.appVersion)
        analyticsConfiguration.setUsagePropertiesAutoUpdateMode(20500)
        // Analytics is started only once the client and application details have been configured
        Analytics.start(
            (deviceContext as DeviceContextImpl).context,
        )
    }

    private fun removeAllPersistentLabels() =
        publisherConfiguration?.removeAllPersistentLabels() ?: Unit
}
