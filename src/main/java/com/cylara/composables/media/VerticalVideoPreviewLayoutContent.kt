/*
 * Composes the children of a constraint layout that shows one short-form video in a single-page
 * vertical pager. An invisible Spacer, filling the parent at a 9:16 ratio, acts as a sizer and
 * records its height into containerHeight. The pager is stretched across the sizer's width. After
 * each composition, SideEffect runs the snapshot, which seeds start and end or sends the new
 * constraint set to the channel.
 */
package com.cylara.composables.media

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.node.Ref
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import com.cylara.model.structures.VideoInfo

import kotlinx.coroutines.channels.Channel

class VerticalVideoPreviewLayoutContent(
    private val channel: Channel<RawConstraintSet>,
    private val compositionSource: Ref<CompositionSource>,
    private val containerHeight: MutableIntState,
    private val contentTracker: MutableState<Unit>,
    private val end: MutableState<RawConstraintSet?>,
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val video: VideoInfo.ShortForm,
) {
    @Composable
    operator fun invoke() {
        contentTracker.value = Unit
        // Content is written only when the source is still Unknown, so any other source already
        // set is kept.
        if (compositionSource.value === CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clearing the scope first lets the refs and constraints below be rebuilt from scratch on
        // every composition.
        scope.reset()
        with(scope) {
            val (sizer, pager) = createRefs()
            val sizerModifier = Modifier.constrainAs(sizer, VerticalVideoPreviewFillParent)
            // Keyed on containerHeight, so recompositions reuse one callback instance.
            val onPositioned = remember(containerHeight) {
                VerticalVideoPreviewContainerHeight(containerHeight)
            }
            // The sizer reports the container height it is laid out with
            Spacer(sizerModifier.onGloballyPositioned(onPositioned))
            // Starts on page 0 with no offset and a count of one page.
            val pagerState = rememberPagerState(0, 0f, VerticalVideoPreviewPageCount)
            val sizerLink = remember(sizer) { VerticalVideoPreviewSizerLink(sizer) }
            VerticalPager(
                state = pagerState,
                modifier = Modifier.constrainAs(pager, sizerLink),
                beyondViewportPageCount = 0,
            ) { page ->
                VerticalVideoPreviewPage(video)(this, page)
            }
        }
        // Keyed only on scope and channel, so the snapshot keeps the start and end states it was
        // built with.
        val snapshot = remember(scope, channel) {
            VerticalVideoPreviewLayoutSnapshot(
                scope,
                start,
                end,
                channel
            )
        }
        SideEffect(snapshot)
    }
}
