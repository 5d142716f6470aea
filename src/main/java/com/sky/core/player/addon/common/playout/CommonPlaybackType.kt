/*
 * The kind of content a session plays, as the addons see it (the SDK's PlaybackType plus the
 * set-top-box variants).
 */
package com.sky.core.player.addon.common.playout

enum class CommonPlaybackType {
    Vod,
    VodStb,
    Clip,
    Preview,
    Download,
    FullEventReplay,
    SingleLiveEvent,
    Linear,
    LiveStb;

    /** Live channels and single live events; everything else plays on demand. */
    val isLinear: Boolean
        get() = this == Linear || this == LiveStb || this == SingleLiveEvent

    val isVod: Boolean
        get() = !isLinear
}
