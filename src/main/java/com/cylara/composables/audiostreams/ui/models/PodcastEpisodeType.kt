/*
 * Two kinds of podcast episode: bonus content and regular episodes.
 */
package com.cylara.composables.audiostreams.ui.models

enum class PodcastEpisodeType {
    PODCAST_BONUS,
    PODCAST_EPISODE
}
