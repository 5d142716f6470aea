/*
 * The video is fixed at construction, so every call reports the same id, and each video needs its
 * own instance.
 */
package com.cylara.composables.media

import com.cylara.model.structures.VideoInfo

/**
 * Wrapper class that calls the setErrorVideo method of VerticalVideoViewModel with the id of the
 * given video.
 */
internal class SetErrorVideoAction(
    private val viewModel: VerticalVideoViewModel,
    private val videoInfo: VideoInfo.ShortForm
) : (() -> Unit) {

    override fun invoke() = viewModel.setErrorVideo(videoInfo.id)
}
