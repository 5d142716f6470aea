package com.sky.core.player.sdk.common.ovp

/**
 * Kind of asset a session plays; decides which OVP playout request is made (see OVPServiceImpl)
 * and which engine item plays it.
 */
enum class PlaybackType {
    VOD,
    Clip,
    Linear,
    SingleLiveEvent,
    FullEventReplay,
    Preview,
    Download;

    companion object {
        /** Linear channels and single live events are live; everything else plays on demand. */
        fun isLive(type: PlaybackType?): Boolean = type == Linear || type == SingleLiveEvent

        fun isVod(type: PlaybackType?): Boolean = type != null && !isLive(type)
    }
}
