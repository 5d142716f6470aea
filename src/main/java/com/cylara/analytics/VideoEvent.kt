package com.cylara.analytics

import com.cylara.model.structures.NBCVideoInfo
import com.mparticle.MParticle

/** A video clip event (start, complete) with the clip's own mParticle data and how it is shown. */
class VideoEvent(name: MParticleEventName, videoInfo: NBCVideoInfo, mediaScreen: MediaScreen, playerName: String) :
    Event(name, MParticle.EventType.Media) {
    init {
        info.putAll(videoInfo.mparticle)
        videoInfo.initiate?.let { info[MParticleKey.VIDEO_INITIATION.value] = it.value }
        info[MParticleKey.VIDEO_SCREEN_MODE.value] = mediaScreen.value
        info[MParticleKey.VIDEO_INDEX_START.value] = videoInfo.playlistPosition.toString()
        info[MParticleKey.VIDEO_PLAYER_NAME.value] = playerName
    }
}
