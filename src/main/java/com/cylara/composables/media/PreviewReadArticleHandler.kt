/*
 * Short-form video callback with an empty body; calling it changes nothing.
 */
package com.cylara.composables.media

import com.cylara.model.structures.VideoInfo

internal object PreviewReadArticleHandler : (VideoInfo.ShortForm) -> Unit {
    override fun invoke(video: VideoInfo.ShortForm) {}
}
