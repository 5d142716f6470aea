/*
 * Maps a playback type and an optional asset subtype to the stream category reported to analytics.
 * Each category carries a raw string label. Most playback types decide the category alone. Linear,
 * LiveStb, Vod and VodStb also check the subtype.
 */
package com.sky.core.player.addon.common.data

import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType

enum class AnalyticsStreamType(private val raw: String) {
    Vod("vod"),
    Live("live"),
    Linear("linear"),
    ExclusiveChannel("exclusiveChannel"),
    FullEpisodePlayer("fullEpisodePlayer"),
    Movie("movie"),
    ShortForm("shortform"),
    /**
     * The raw label for Preview is "trailer", not the entry name.
     */
    Preview("trailer"),
    FullEventReplay("fullEventReplay");

    companion object {
        fun fromPlaybackAndSubType(
            playbackType: CommonPlaybackType,
            type: AssetMetadata.SubType?
        ): AnalyticsStreamType {
            // This when is an expression with no else branch, so it must cover every
            // CommonPlaybackType.
            return when (playbackType) {
                CommonPlaybackType.Linear,
                CommonPlaybackType.LiveStb -> if (type == AssetMetadata.SubType.ExclusiveChannel) ExclusiveChannel else Linear
                CommonPlaybackType.Vod,
                CommonPlaybackType.VodStb -> when (type) {
                    AssetMetadata.SubType.Movie -> Movie
                    AssetMetadata.SubType.FullEpisodePlayer -> FullEpisodePlayer
                    else -> Vod
                }
                CommonPlaybackType.Preview -> Preview
                CommonPlaybackType.Clip -> ShortForm
                CommonPlaybackType.SingleLiveEvent -> Live
                CommonPlaybackType.FullEventReplay -> FullEventReplay
                // Download ignores the subtype, so a Movie subtype still gives Vod.
                CommonPlaybackType.Download -> Vod
            }
        }
    }
}
