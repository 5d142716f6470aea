/*
 * Keeps chapters sorted by start time and answers which chapter holds a position and which chapter
 * start is nearest. Chapters come either from reset with a full list or, when no asset duration is
 * given, are built up one by one with beginNewChapter and appendChapter. Lengths are worked out
 * only in reset and only when the asset duration is known. Everything else stays null.
 */
package com.sky.core.player.sdk.addon.adobe.chapters

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * Maintains a list of chapter start/end times, with methods to find
 * the nearest chapter start from a playhead position as well as the containing
 * chapter (i.e. from start to end) for a specified position.
 *
 * The [assetDuration] is used to calculate the length of the final chapter
 * and is only required if the chapter length is needed. If not provided,
 * the [ChapterList.ChapterPosData] objects returned from the [findChapterAtPos]
 * method will contain a null value for the [ChapterList.ChapterPosData.chapterLength]
 * property. Just make sure to code defensively if you need this property.
 */
class ChapterList(
    private val assetDuration: Duration?,
) {
    /**
     * Must stay sorted by chapterStartTime, because every binary search here relies on that order.
     */
    private val chapters = mutableListOf<ChapterPosData>()

    data class ChapterPosData(val chapterNumber: Int, val chapterStartTime: Duration, val chapterLength: Duration?)

    /**
     * Re-initialises the chapter list with the specified start times.
     *
     * @param chapterStartTimes a list of chapter start times in milliseconds
     */
    fun reset(chapterStartTimes: List<Long>) {
        // Sorting lets callers pass start times in any order; chapter numbers follow the sorted
        // order.
        val chapterStartTimeList = chapterStartTimes.sorted()
        chapters.clear()
        chapters.addAll(chapterStartTimeList.mapIndexed { index, startTime ->
            val nextChapterStartTime = chapterStartTimeList.getOrNull(index + 1)?.milliseconds
            // Each length runs to the next start, or to the asset end for the last chapter. For
            // starts [0, 60000, 120000] and a 150 s asset, this gives 60 s, 60 s and 30 s.
            val chapterLength = assetDuration?.let { duration ->
                (nextChapterStartTime ?: duration)
                    .minus(startTime.milliseconds)
                    .coerceAtLeast(Duration.ZERO)
            }
            ChapterPosData(
                chapterNumber = index + 1,
                chapterStartTime = startTime.milliseconds,
                chapterLength = chapterLength,
            )
        })
    }

    /**
     * Can only be used if the chapter list was instantiated with a null value for the asset duration.
     * Clears any chapters which begin after the specified position and then begins a new chapter at
     * this position.
     *
     * @param position the position in milliseconds; all chapters which begin after this
     * position will be flushed and a new chapter starting at this point will be added.
     */
    fun beginNewChapter(position: Long) {
        assetDuration?.also {
            throw IllegalStateException("This method can only be used when asset duration is not known (e.g. linear streams)")
        }
        var insertionPoint = chapters.binarySearchBy(position.milliseconds) { it.chapterStartTime }
        if (insertionPoint < 0) {
            // A negative result encodes -(insertion point) - 1; for example, -3 becomes index 2.
            insertionPoint = -(insertionPoint + 1)
        }
        // Only chapters starting before the position are kept. A chapter starting exactly at the
        // position is dropped, and the new one replaces it.
        chapters.slice(0..<insertionPoint).also { trimmed ->
            chapters.clear()
            chapters.addAll(trimmed)
        }
        chapters.add(ChapterPosData(
            chapterNumber = 1,
            chapterStartTime = position.milliseconds,
            chapterLength = null,
        ))
    }

    /**
     * Can only be used if the chapter list was instantiated with a null value for the asset duration.
     * Adds a new chapter after the last chapter in the list, starting at the specified position,
     * only if this position is after the last chapter start time.
     *
     * @param position the position in milliseconds; if this position is after the last chapter starting
     * point the new chapter is appended.
     *
     * @return true if the new chapter position was after the last chapter start and the chapter was appended,
     * false otherwise.
     */
    fun appendChapter(position: Long): Boolean {
        assetDuration?.also {
            throw IllegalStateException("This method can only be used when asset duration is not known (e.g. linear streams)")
        }
        val insertionPoint = chapters.binarySearchBy(position.milliseconds) { it.chapterStartTime }.let {
            // A chapter already starting at this position is never added twice.
            if (it >= 0) return false
            -(it + 1)
        }
        // Appends only when the position is after every existing start; a position between
        // chapters is rejected.
        if (insertionPoint == chapters.size) {
            chapters.add(ChapterPosData(
                chapterNumber = (chapters.getOrNull(insertionPoint - 1)?.chapterNumber ?: 0) + 1,
                chapterStartTime = position.milliseconds,
                chapterLength = null,
            ))
            return true
        } else {
            return false
        }
    }

    fun findNearestChapterStart(position: Long): Long? {
        // Linear scan over all chapters; on a tie, the earlier chapter wins, and an empty list
        // gives null.
        return chapters.minByOrNull { (it.chapterStartTime - position.milliseconds).absoluteValue }?.chapterStartTime?.inWholeMilliseconds
    }

    fun findChapterAtPos(position: Long): ChapterPosData? {
        if (chapters.isEmpty()) return null

        // For starts [0, 60000, 120000], position 90000 finds no exact match and gives -3. That is
        // insertion point 2, so chapter 2 is returned.
        var insertionPoint = chapters.binarySearchBy(position.milliseconds) { it.chapterStartTime }
        return if (insertionPoint >= 0) {
            chapters[insertionPoint]
        } else {
            insertionPoint = -(insertionPoint + 1)
            // A position before the first chapter start belongs to no chapter.
            if (insertionPoint == 0) null else chapters[insertionPoint - 1]
        }
    }
}
