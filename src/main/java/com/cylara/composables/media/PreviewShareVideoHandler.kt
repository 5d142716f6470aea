/*
 * Callback taking a short-form video that ignores it and does nothing.
 */
package com.cylara.composables.media

import com.cylara.model.structures.VideoInfo

internal object PreviewShareVideoHandler : (VideoInfo.ShortForm) -> Unit {
    override fun invoke(video: VideoInfo.ShortForm) {}
}
