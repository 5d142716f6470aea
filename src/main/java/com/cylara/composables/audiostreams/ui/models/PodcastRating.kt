/*
 * Two content ratings for a podcast: explicit, or not rated.
 */
package com.cylara.composables.audiostreams.ui.models

enum class PodcastRating(){
    EXPLICIT,
    NOT_RATED
}
