package com.cylara.composables.media

/** Where a video sits in its playlist: it decides whether "previous" and "next" are offered. */
enum class VideoPosition {
    BEGINNING,
    MIDDLE,
    END,
    SINGLE
}
