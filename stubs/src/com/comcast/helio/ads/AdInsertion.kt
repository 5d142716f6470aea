/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): client-side
 * ad insertion. The engine plays the ad breaks an INSERT alternate-content provider gives as items of
 * one playlist: the main content, clipped at each break's offset, with each break's ads between.
 * Positions and durations are on the stitched timeline (ads included), as the SDK reads them, and the
 * engine raises the break and ad events as playback enters and leaves the ads.
 */
package com.comcast.helio.ads

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Timeline
import com.comcast.helio.subscription.AdBreakCompleteEvent
import com.comcast.helio.subscription.AdBreakStartedEvent
import com.comcast.helio.subscription.AdCompleteEvent
import com.comcast.helio.subscription.AdStartedEvent
import com.comcast.helio.subscription.Event

internal class AdInsertion(adBreaks: List<AdBreak>) {
    /** One playlist item: [ad] of [adBreak], or (ad null) the main content from [mainStartMs] to [mainEndMs] (null: its end). */
    class Item(val adBreak: AdBreak?, val ad: Ad?, val mainStartMs: Long, val mainEndMs: Long?, val stitchedStartMs: Long)

    val items: List<Item> = mutableListOf<Item>().apply {
        var mainMs = 0L
        var stitchedMs = 0L
        adBreaks.sortedBy { it.timeOffset }.forEach { adBreak ->
            val offsetMs = adBreak.timeOffset / 1_000
            if (offsetMs > mainMs) {
                add(Item(null, null, mainMs, offsetMs, stitchedMs))
                stitchedMs += offsetMs - mainMs
                mainMs = offsetMs
            }
            adBreak.ads.forEach { ad ->
                add(Item(adBreak, ad, mainMs, mainMs, stitchedMs))
                stitchedMs += ad.durationUs / 1_000
            }
        }
        add(Item(null, null, mainMs, null, stitchedMs))
    }

    private var current = -1

    /** The playlist's media items: the ads' streams and [main] clipped to each main-content item. */
    fun mediaItems(main: MediaItem): List<MediaItem> = items.map { item ->
        item.ad?.let { MediaItem.fromUri(it.streamUrl) } ?: if (item.mainStartMs == 0L && item.mainEndMs == null) main else {
            main.buildUpon().setClippingConfiguration(
                MediaItem.ClippingConfiguration.Builder().setStartPositionMs(item.mainStartMs)
                    .setEndPositionMs(item.mainEndMs ?: C.TIME_END_OF_SOURCE).build(),
            ).build()
        }
    }

    /** The stitched position of [positionMs] in item [index]. */
    fun stitchedMs(index: Int, positionMs: Long): Long = (items.getOrNull(index)?.stitchedStartMs ?: 0L) + positionMs

    /** The item and the position in it of the stitched [positionMs]. */
    fun itemPosition(positionMs: Long): Pair<Int, Long> {
        val index = items.indexOfLast { it.stitchedStartMs <= positionMs }.coerceAtLeast(0)
        return index to positionMs - items[index].stitchedStartMs
    }

    /** Where playback starting at the stitched [positionMs] begins: a break that ends just there plays first (a pre-roll before the content's start). */
    fun startPosition(positionMs: Long): Pair<Int, Long> {
        val (index, itemPositionMs) = itemPosition(positionMs)
        val adBreak = items.getOrNull(index - 1)?.adBreak
        if (itemPositionMs != 0L || adBreak == null) return index to itemPositionMs
        return items.indexOfFirst { it.adBreak === adBreak } to 0L
    }

    /** The stitched duration: the last item's start and its window's duration, once [timeline] knows it. */
    fun durationMs(timeline: Timeline): Long {
        if (timeline.windowCount < items.size) return 0L
        val last = timeline.getWindow(items.lastIndex, Timeline.Window()).durationMs
        return if (last == C.TIME_UNSET) 0L else items.last().stitchedStartMs + last
    }

    /** Playback moved to item [index] (-1: it ended): raises the ends of the ad and break left and the starts of those entered. */
    fun moveTo(index: Int, raise: (Event) -> Unit) {
        if (index == current) return
        val from = items.getOrNull(current)
        val to = items.getOrNull(index)
        current = index
        if (from?.adBreak != null && from.ad != null) {
            raise(AdCompleteEvent(from.adBreak.id, from.ad.adId))
            if (to?.adBreak !== from.adBreak) raise(AdBreakCompleteEvent(from.adBreak.id))
        }
        if (to?.adBreak != null && to.ad != null) {
            if (from?.adBreak !== to.adBreak) raise(AdBreakStartedEvent(to.adBreak.id))
            raise(AdStartedEvent(to.adBreak.id, to.ad.adId))
        }
    }
}
