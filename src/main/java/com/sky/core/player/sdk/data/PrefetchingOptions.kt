/*
 * Wraps the prefetch stage configuration as the only prefetching option.
 */
package com.sky.core.player.sdk.data

import com.sky.core.player.sdk.common.PrefetchStageConfiguration

data class PrefetchingOptions(
    val stageConfiguration: PrefetchStageConfiguration,
)
