/*
 * Adapts the view model's onReadArticle into a function value that takes a short-form video and
 * forwards each call with that same video.
 */
package com.cylara.composables.media

import com.cylara.model.structures.VideoInfo

/**
 * Wrapper class to represent a reference to the
 * onReadArticle(video: ShortForm) method of VerticalVideoViewModel.
 */
internal class ReadArticleAction(private val viewModel: VerticalVideoViewModel) : (VideoInfo.ShortForm) -> Unit {
    override fun invoke(video: VideoInfo.ShortForm) = viewModel.onReadArticle(video)
}
