/*
 * Reads an HLS playlist. Lines starting with '#EXT' are tags; other '#' lines are comments; any
 * other non-blank line is the URI of the tag before it (a variant stream or a segment). A playlist
 * with EXT-X-STREAM-INF tags is a master playlist, any other a media playlist. Gives null when
 * the text does not start with #EXTM3U.
 */
package com.solroria.hlsparserj

import com.solroria.hlsparserj.tags.Tag
import com.solroria.hlsparserj.tags.UnparsedTag
import com.solroria.hlsparserj.tags.media.Cue
import com.solroria.hlsparserj.tags.media.ExtInf
import com.solroria.hlsparserj.tags.media.SCTE35
import java.io.InputStream
import java.time.OffsetDateTime

object PlaylistFactory {

    /**
     * A null stream gives null; otherwise the stream is read whole as UTF-8 and then closed.
     */
    @JvmStatic
    fun parsePlaylist(version: PlaylistVersion, input: InputStream?): Playlist? =
        input?.bufferedReader(Charsets.UTF_8)?.use { parsePlaylist(version, it.readText()) }

    @JvmStatic
    fun parsePlaylist(version: PlaylistVersion, text: String): Playlist? {
        val lines = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
        // Empty text, or text whose first non-blank line lacks #EXTM3U, is not a playlist.
        if (lines.firstOrNull()?.startsWith("#EXTM3U") != true) return null

        val tags = mutableListOf<UnparsedTag>()
        val segments = mutableListOf<ExtInf?>()
        // pending holds the tags since the last URI line; lastTag is the tag the next URI attaches
        // to.
        var pending = mutableListOf<UnparsedTag>()
        var lastTag: UnparsedTag? = null
        // startTime sums the earlier segment durations in seconds; nextPdt is the epoch-ms time
        // extrapolated for the next segment.
        var startTime = 0f
        var nextPdt: Long? = null

        for (line in lines) {
            when {
                line.startsWith("#EXT") -> {
                    val tag = UnparsedTag(line)
                    tags.add(tag)
                    pending.add(tag)
                    lastTag = tag
                }
                // Comments are skipped without clearing pending.
                line.startsWith("#") -> Unit
                else -> {
                    // The URI goes on the tag directly before it, so toString writes it right
                    // after that tag's line.
                    lastTag?.uri = line
                    // A URI with no EXTINF since the last URI, such as a variant stream, adds no
                    // segment.
                    val extInfTag = pending.lastOrNull { it.tagName == "EXTINF" }
                    if (extInfTag != null) {
                        val segment = segmentOf(extInfTag, pending, line, startTime, nextPdt)
                        segments.add(segment)
                        startTime += segment.duration ?: 0f
                        // For example, a PDT of 1_000_000 ms plus a 6.0 s duration gives
                        // 1_006_000; nextPdt stays null until some segment carries a PDT.
                        nextPdt = segment.pdt?.let { it + ((segment.duration ?: 0f) * 1000).toLong() }
                    }
                    pending = mutableListOf()
                    lastTag = null
                }
            }
        }
        // Setting uri marked tags as changed; resetting keeps their raw lines on write-back.
        tags.forEach { it.resetChanged() }
        return if (tags.any { it.tagName == "EXT-X-STREAM-INF" }) MasterPlaylist(tags) else MediaPlaylist(tags, segments)
    }

    private fun segmentOf(extInf: UnparsedTag, tags: List<UnparsedTag>, uri: String, startTime: Float, nextPdt: Long?): ExtInf {
        val segment = ExtInf(extInf)
        segment.tags = tags.map { Tag(it) }
        segment.uri = uri
        // The number before EXTINF's comma, so "6.0,Title" gives 6.0; a value that is not a number
        // gives null, which adds 0 to startTime.
        segment.duration = extInf.value?.substringBefore(',')?.trim()?.toFloatOrNull()
        segment.startTime = startTime
        segment.discontinuity = tags.any { it.tagName == "EXT-X-DISCONTINUITY" }
        // The segment's own PROGRAM-DATE-TIME wins; when it is missing or unparseable, the
        // extrapolated time is used.
        segment.pdt = tags.firstOrNull { it.tagName == "EXT-X-PROGRAM-DATE-TIME" }?.let { pdtOf(it) } ?: nextPdt
        tags.firstOrNull { it.tagName == "EXT-X-SCTE35" }?.let { segment.scte35 = SCTE35(it) }
        tags.firstOrNull { it.tagName == "EXT-X-CUE" }?.let { segment.cue = Cue(it) }
        segment.breakElapsed = segment.scte35?.elapsed ?: segment.cue?.elapsed
        // A CAID attribute on any of the segment's tags wins over an EXT-X-CAID tag's value.
        segment.caid = tags.firstNotNullOfOrNull { it.attribute("CAID") }
            ?: tags.firstOrNull { it.tagName == "EXT-X-CAID" }?.value
        return segment
    }

    /**
     * Parses an ISO-8601 date-time with an offset to epoch ms; any failure gives null.
     */
    private fun pdtOf(tag: UnparsedTag): Long? =
        try {
            tag.value?.let { OffsetDateTime.parse(it.trim()).toInstant().toEpochMilli() }
        } catch (e: Exception) {
            null
        }
}
