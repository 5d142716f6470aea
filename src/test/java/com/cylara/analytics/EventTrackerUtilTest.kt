/*
 * Checks EventTrackerUtil on its own, with no app started: how page names are joined from a type
 * and parts, how tracking a page moves the last one to previous, how context-data maps keyed by
 * AdobeContextData become string-keyed maps, and when a video player counts as active. JUnit
 * builds a new test instance for each method, so each test gets a fresh util.
 */
package com.cylara.analytics

import com.cylara.model.structures.NBCVideoInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EventTrackerUtilTest {
    private val util = EventTrackerUtil()

    @Test
    fun pageNameJoinsTypeAndNonEmptyParts() {
        // The empty string and the null part are skipped, so the four parts give the type's prefix
        // followed by only "settings" and "about".
        assertEquals("tab:settings:about", util.getPageName(PageType.TAB, arrayOf("settings", "", null, "about")))
        // The cast gives the lone null a type so the call resolves; with no non-empty part the
        // name is the type alone.
        assertEquals("front", util.getPageName(PageType.FRONT, null as String?))
    }

    @Test
    fun trackedPageBecomesPreviousOnTheNext() {
        util.updateCurrentPage("tab:settings", PageType.TAB.value, hashMapOf("k" to "v"))
        util.updateCurrentPage("front:home", PageType.FRONT.value, hashMapOf())
        assertEquals("front:home", util.currentPageName)
        assertEquals("tab:settings", util.previousPageName)
        assertEquals(PageType.FRONT.value, util.currentPageType)
        // The second call's empty map replaces the first call's context data rather than merging
        // with it.
        assertTrue(util.getCurrentPageContextData().isEmpty())
    }

    @Test
    fun contextDataDropsNullsButMediaMetadataSendsNotAvailable() {
        val data = mapOf(AdobeContextData.PAGE_NAME to "home", AdobeContextData.SEARCH_TERM to null)
        assertEquals(mapOf(AdobeContextData.PAGE_NAME.value to "home"), util.convertContextDataMapping(data))
        // The video mapping keeps the null entry and sends it as the text "not available" under
        // the key's string value, where the plain mapping drops it.
        assertEquals("not available", util.convertVideoContextDataMapping(data)[AdobeContextData.SEARCH_TERM.value])
    }

    @Test
    fun playerIsActiveOnlyWhileItsSessionRuns() {
        val player = object : VideoPlayerAnalytics {
            override val playerName = "Exoplayer"
            override val videoInfo: NBCVideoInfo get() = throw UnsupportedOperationException()
            override val progress = 0L
            override val mediaScreen = MediaScreen.NORMAL
        }
        // videoInfo throws if read, so these checks pass only while isVideoPlayerActive looks at
        // nothing but activeAnalytics for this player.
        util.videoAnalytics = player
        assertFalse(util.isVideoPlayerActive)
        util.activeAnalytics[player] = true
        assertTrue(util.isVideoPlayerActive)
        util.activeAnalytics[player] = false
        assertFalse(util.isVideoPlayerActive)
    }
}
