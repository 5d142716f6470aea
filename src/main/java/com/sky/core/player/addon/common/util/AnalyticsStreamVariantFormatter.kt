/*
 * Describes a stream variant (provider, live window, codec and colour space) in one string for
 * analytics.
 */
package com.sky.core.player.addon.common.util

import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.ColorSpace
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.VideoCodec
import com.sky.core.player.sdk.shared.model.StreamingProvider
import com.sky.core.player.sdk.shared.model.WindowDuration

interface AnalyticsStreamVariantFormatter {
    fun format(
        streamingProvider: StreamingProvider,
        windowDuration: WindowDuration,
        eventClientDiff: Boolean,
        colorSpace: ColorSpace,
        codec: VideoCodec,
    ): String
}
