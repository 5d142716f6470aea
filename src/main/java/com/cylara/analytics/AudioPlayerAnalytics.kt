package com.cylara.analytics

import com.cylara.model.structures.NBCAudioInfo

/** What an audio player tells analytics: the common player data plus the stream it plays. */
interface AudioPlayerAnalytics : MediaPlayerAnalytics {
    val audioInfo: NBCAudioInfo?
}
