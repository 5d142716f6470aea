/*
 * Makes the chapter trackers' chapters through the session's analytics provider, which names them
 * and converts their times to seconds.
 */
package com.sky.core.player.sdk.addon.adobe

import com.sky.core.player.sdk.addon.adobe.chapters.BaseChapterTracker
import kotlin.time.Duration

internal class ChapterDataFactory(
    private val analyticsProvider: AdobeMediaHeartbeatAnalyticsProvider,
) : BaseChapterTracker.ChapterDataFactory {
    override fun createChapter(
        chapterNumber: Int,
        chapterStartTime: Duration,
        chapterLength: Duration?,
    ): AdobeMediaHeartbeatAnalyticsProvider.ChapterData =
        analyticsProvider.createChapterData(chapterNumber, chapterStartTime, chapterLength)
}
