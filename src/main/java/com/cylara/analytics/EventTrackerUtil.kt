/*
 * Reports the player name: "Exoplayer" if the device supports it, otherwise "Native".
 */
package com.cylara.analytics

import com.devbrackets.android.exomedia.util.EMCompatUtil
import com.cylara.injection.AppModule
import com.cylara.utils.LocalNewsManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Reports the player the device can run, not the one actually playing.
 */
fun getPlayerName(): String {
    return if (EMCompatUtil.supportsExo(AppModule.application)) "Exoplayer" else "Native"
}

/**
 * State the analytics components share: the players being measured and the page the user is on,
 * plus the helpers that turn that state into context data.
 */
class EventTrackerUtil {
    /** The video player of the current session, if any. */
    var videoAnalytics: VideoPlayerAnalytics? = null

    /** The audio player of the current session, if any. */
    var audioAnalytics: AudioPlayerAnalytics? = null

    /**
     * Whether each player's session is running: true once loaded, false once unloaded; a player
     * never loaded has no entry.
     */
    val activeAnalytics = HashMap<MediaPlayerAnalytics, Boolean>()

    val isVideoPlayerActive: Boolean
        get() = videoAnalytics?.let { activeAnalytics[it] } == true

    val isAudioPlayerActive: Boolean
        get() = audioAnalytics?.let { activeAnalytics[it] } == true

    /** Name of the page now shown; empty before the first page is tracked. */
    var currentPageName: String = ""
        private set

    /** Name of the page shown before the current one; empty until two pages were tracked. */
    var previousPageName: String = ""
        private set

    /** Type of the page now shown, null before the first page is tracked. */
    var currentPageType: String? = null
        private set

    private var pageContextData = HashMap<String, String>()

    /** Makes the given page the current one; the page shown until now becomes the previous one. */
    fun updateCurrentPage(pageName: String, pageType: String, adobeContextData: HashMap<String, String>) {
        previousPageName = currentPageName
        currentPageName = pageName
        currentPageType = pageType
        pageContextData = adobeContextData
    }

    /** A copy of the Adobe context data the current page was tracked with. */
    fun getCurrentPageContextData(): HashMap<String, String> = HashMap(pageContextData)

    /**
     * The page name: the page type followed by the non-empty name parts, joined by ":"
     * (e.g. "tab:settings:about").
     */
    fun getPageName(pageType: PageType, pageName: Array<out String?>): String =
        (listOf(pageType.value) + pageName.filterNot { it.isNullOrEmpty() }.map { it!! }).joinToString(":")

    fun getPageName(pageType: PageType, pageName: String?): String = getPageName(pageType, arrayOf(pageName))

    /** Null and empty values become "not available". */
    fun getMetadataValue(value: String?): String = if (value.isNullOrEmpty()) NOT_AVAILABLE else value

    /** The keys as the names Adobe expects; null values are left out. */
    fun convertContextDataMapping(contextData: Map<AdobeContextData, String?>): HashMap<String, String> {
        val result = HashMap<String, String>()
        contextData.forEach { (key, value) -> if (value != null) result[key.value] = value }
        return result
    }

    /** As [convertContextDataMapping], but media metadata sends every key: missing values become "not available". */
    fun convertVideoContextDataMapping(contextData: Map<AdobeContextData, String?>): HashMap<String, String> {
        val result = HashMap<String, String>()
        contextData.forEach { (key, value) -> result[key.value] = getMetadataValue(value) }
        return result
    }

    /** The time now in US Eastern time, in the given [SimpleDateFormat] pattern. */
    fun getCurrentEasternTime(pattern: String): String =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone(EASTERN_TIME_ZONE) }.format(Date())

    /** How the local news zip code was obtained, as analytics reports it. */
    fun getLocationStatus(source: LocalNewsManager.ZipCodeSource): String = when (source) {
        LocalNewsManager.ZipCodeSource.USER -> "user provided"
        LocalNewsManager.ZipCodeSource.LOCATION -> "device location"
        LocalNewsManager.ZipCodeSource.UNDEFINED -> "undefined"
    }

    private companion object {
        const val NOT_AVAILABLE = "not available"
        const val EASTERN_TIME_ZONE = "America/New_York"
    }
}
