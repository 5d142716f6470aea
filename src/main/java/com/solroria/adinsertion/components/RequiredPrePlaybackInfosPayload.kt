/*
 * Holds the advertising id and video source needed before playback starts.
 */
package com.solroria.adinsertion.components

import com.solroria.common.models.leap.videosources.VideoSource

class RequiredPrePlaybackInfosPayload(var advertisingId: String, var source: VideoSource)
