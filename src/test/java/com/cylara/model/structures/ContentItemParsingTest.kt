/*
 * Parses a JSON list of content items into their subtypes by the type field. It then checks the
 * vertical-video filter and the fileName a video's short form takes from its freeWheel data.
 */
package com.cylara.model.structures

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ContentItemParsingTest {
    /**
     * Unknown JSON fields are skipped instead of failing the read.
     */
    private val mapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    private val json = """[
        {"type": "article", "id": "s1", "headline": "Story", "subType": "liveBlog"},
        {"type": "video", "id": "v1", "duration": "LIVE", "isVertical": false},
        {"type": "video", "id": "v2", "isVertical": true},
        {"type": "slideshow", "id": "g1", "images": [{"id": "i1", "caption": "one"}, {"id": "i2"}]}
    ]"""

    @Test
    fun itemsBecomeTheirTypesAndVerticalVideosAreDroppedFromLists() {
        // The TypeReference keeps the element type, so each object is read as a ContentItem
        // subtype.
        val items: List<ContentItem> = mapper.readValue(json, object : TypeReference<List<ContentItem>>() {})

        assertEquals(Story.SubType.LIVE_BLOG, (items[0] as Story).subType)
        assertTrue((items[1] as Video).isLive)
        assertEquals("one", (items[3] as Slideshow).images!![0].caption)
        // v2 is dropped because isVertical is true; the other items keep their order.
        assertEquals(listOf("s1", "v1", "g1"), filterOutVerticalVideos(items)!!.map { it.id })
    }

    @Test
    fun aNumericFreewheelFileNameGetsTheWatermarkPrefixUnlessAnAdvertiserIdIsGiven() {
        fun customId(freeWheel: String) = mapper.readValue(
            """{"type": "video", "id": "v", "freeWheel": $freeWheel}""", ContentItem::class.java
        ).let { (it as Video).toShortForm("news", 0, null).fileName }

        // A file name made only of digits gets the TELE_WMK_ prefix; an externalAdvertiserId takes
        // the place of the file name.
        assertEquals("TELE_WMK_4821", customId("""{"fileName": "4821"}"""))
        assertEquals("clip_4821", customId("""{"fileName": "clip_4821"}"""))
        assertEquals("ext", customId("""{"fileName": "4821", "externalAdvertiserId": "ext"}"""))
    }
}
