package com.cylara.composables.audiostreams.ui.models

import com.cylara.model.modules.LiveAudio
import com.cylara.model.structures.NBCAudioInfo
import com.cylara.utils.AudioService

/**
 * The live stream as the audio service plays it: the stream is the title, the programme on air
 * the description; an image object's address wins over the plain image field.
 */
fun LiveAudio.toAudioData(): AudioService.AudioData = AudioService.AudioData(
    audioInfo = NBCAudioInfo(streamUrl, title, description, tracking?.adobe ?: emptyMap()),
    fullScreenImage = fullScreenImageURL?.getUrl() ?: fullScreenImage,
    controllerImage = controllerImageURL?.getUrl() ?: controllerImage,
    programTitle = description,
    podcastAudio = false
)
