/*
 * The server-side ad insertion settings this wrapper gives the player SDK when the StreamSentry
 * configuration has an ads block: every playback type goes through MediaTailor, reached through
 * the configured proxy endpoint (the endpoint is a proxy, so the proxy's own VAM request is used).
 * A blank endpoint gives no SSAI configuration.
 */
package com.calrara.streamsentrycore.ads

import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.addon.SSAIConfigurationProvider

class SSAIConfigurationProviderImpl(private val proxyEndpoint: String?) : SSAIConfigurationProvider {

    override fun configurationForType(playbackType: CommonPlaybackType): SSAIConfiguration? =
        proxyEndpoint?.takeIf { it.isNotBlank() }?.let {
            SSAIConfiguration.MediaTailor.AutomaticMediaTailor(proxyEndpoint = it, enableVAMProxy = true)
        }
}
