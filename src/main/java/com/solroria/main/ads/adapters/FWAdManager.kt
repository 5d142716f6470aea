/*
 * Builds an ad request URI from a batch of ad cues and the configured AdSettings, and fetches VMAP
 * documents through one shared parser. getAdTagUriForAdCues sorts the cues, builds the base URI
 * from the first cue, appends one ad section per cue and then the companion strings. Each section
 * is a format string from AdSettings whose {TOKEN} placeholders are filled in. A non-empty setting
 * usually wins over the value the caller passes in. Apart from the parser the class keeps no state
 * between calls, so calls can come in any order.
 */
package com.solroria.main.ads.adapters

import com.solroria.common.constants.DeviceKind
import com.solroria.androidadinsertion.model.adprovider.HashGenerator
import com.solroria.common.models.AdOptions
import com.solroria.common.models.AdSettings
import com.solroria.common.models.PlayerVars
import com.solroria.main.ads.models.AdCue
import com.solroria.videoadvertising.common.ParserConfig
import com.solroria.videoadvertising.vmap.VmapParser
import com.solroria.videoadvertising.vmap.VmapParserFactory
import com.solroria.videoadvertising.vmap.models.Vmap
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlin.math.absoluteValue
import timber.log.Timber

internal class FWAdManager: AdManagerDelegate {

    companion object {
        const val LOG_TAG = "[FWAdManager]"
        /**
         * Value of uoo that makes the did value go out empty.
         */
        private const val USER_OPT_OUT_TRUE = "1"
    }

    /**
     * Created once per manager and reused by every parseVmapFromUrl call.
     */
    private val vmapParser = VmapParserFactory.createVmapParser(ParserConfig())

    override fun getAdTagUriForAdCues(adCues: List<AdCue>,
                                      isLive: Boolean,
                                      isClip: Boolean,
                                      contentDuration: Long,
                                      playerWidth: Int,
                                      playerHeight: Int,
                                      options: AdOptions): String {
        // With no cues there is no first cue to build the base from, and the reduce below would
        // throw on an empty list.
        if (adCues.isEmpty()) {
            Timber.w("[FWAdManager] > adCues array is empty, returning empty AdTagUri")
            return ""
        }

        // Sorting uses AdCue's own ordering. Only the first cue after sorting decides the preroll,
        // caid and asset choices in the base URI.
        val sortedAdCues = adCues.sorted()
        val baseAdTagUri = buildBaseAdTagUri(sortedAdCues.first(), isLive, isClip, contentDuration, playerWidth, playerHeight, options)
        // Joins each cue's section in sorted order, e.g. sections "&a" and "&b" give "&a&b".
        val adSection = sortedAdCues.map{ it.buildAdSection(isLive, options.playerVars) }.reduce{ sum, elem -> sum + elem }
        val companionSection = buildCompanionSection(options.playerVars.adSettings)

        // When a required format is missing the base URI is empty, and the result then holds only
        // the ad and companion sections.
        return (baseAdTagUri + adSection + companionSection).trim()
    }

    /**
     * Any exception from fetching or parsing becomes null, so callers see null both for a failed
     * request and for a document that could not be parsed.
     */
    override suspend fun parseVmapFromUrl(url: String): Vmap? {
        return try {
            vmapParser.parseFromContentsOfUrl(url)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns the protocol, the server URL and the filled global and user sections. An empty
     * serverUrl, globalSectionFormat or userSectionFormat each yield an empty string.
     */
    private fun buildBaseAdTagUri(first: AdCue, isLive: Boolean, isClip: Boolean, duration: Long, playerWidth: Int, playerHeight: Int, adOptions: AdOptions): String {
        val playerVars = adOptions.playerVars
        val adSettings = playerVars.adSettings

        if (adSettings.serverUrl.isEmpty()) {
            Timber.w("$LOG_TAG > missing adSettings.serverUrl, returning empty baseAdTagUri")
            return ""
        }

        if (adSettings.globalSectionFormat.isEmpty()) {
            Timber.w("$LOG_TAG > missing adSettings.globalSectionFormat, return empty baseAdTagUri")
            return ""
        }

        if (adSettings.userSectionFormat.isEmpty()) {
            Timber.w("$LOG_TAG > missing adSettings.userSectionFormat, returning empty baseAdTagUri")
            return ""
        }

        // Local helper that URL-encodes as UTF-8 and yields null instead of throwing; the caller
        // falls back to an empty string.
        fun String.encodeUrl() = this.let { return@let runCatching { URLEncoder.encode(it, StandardCharsets.UTF_8.toString()) }.getOrNull() }

        val uuid = adOptions.uuid
        // Only the content type "hls" picks profileID; any other value uses profileIDCMAF.
        val profileID = if (adOptions.contentType == "hls") adSettings.profileID else adSettings.profileIDCMAF
        val mvpd = playerVars.mvpd
        // Asset id precedence: the cue's own id first, then a non-empty adSettings.assetId, then
        // adOptions.assetId.
        val assetId = if (first.assetId.isNullOrEmpty())
            if (adSettings.assetId != "") {
                adSettings.assetId
            } else {
                adOptions.assetId
            } else first.assetId
        val nwID = adSettings.nwID
        val sfid = adSettings.sfid
        val chrContext = adSettings.chrContext
        val afid = adSettings.afid
        val stationValue = adOptions.stationValue
        val addr = if (adSettings.addr != "") adSettings.addr else adOptions.ipAddr
        val coordinates = adSettings.coordinates
        // Live streams use the configured videoDuration string; VOD uses the duration passed in,
        // e.g. 1800 becomes "1800".
        val duration = if (isLive) adSettings.videoDuration else duration.toString()
        val version = adOptions.playerVersion
        val liveMode = if (isLive) adSettings.liveMode else adSettings.vodMode
        val metr = adSettings.metr
        // A setting of "0" counts as not overridden, so the real player size is used instead, e.g.
        // 1280 becomes "1280".
        val width = if (adSettings.playerWidth != "0") adSettings.playerWidth else playerWidth.toString()
        val height = if (adSettings.playerHeight != "0") adSettings.playerHeight else playerHeight.toString()
        val uoo = if (adSettings.uoo != "") adSettings.uoo else adOptions.uoo
        // When uoo equals "1" the did value is sent empty whatever the settings say. Otherwise a
        // non-empty setting wins over adOptions.did.
        val did = if (uoo == USER_OPT_OUT_TRUE) "" else if(adSettings.did != "") adSettings.did else adOptions.did
        val responseType = adSettings.responseType
        // Only the exact responseType "vast" selects vastResponse; anything else, including an
        // empty value, selects vmapResponse.
        val responseFormat = if (responseType == "vast") {
            adSettings.vastResponse
        } else {
            adSettings.vmapResponse
        }
        var csid = adSettings.csid
        var params = adSettings.params

        val userAgent = "Mozilla/5.0 (Linux; U; Android 4.2.2; en-us; AFTB Build/JDQ39) " +
                "AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"
        val encodedUserAgent = userAgent.encodeUrl()
        // When no value is configured, pvrn and vprn come from the hash code of a HashGenerator
        // built from csid or assetId, passed through absoluteValue.
        val pvrn = if (adSettings.pvrn != "") adSettings.pvrn else HashGenerator(csid).hashCode().absoluteValue.toString()
        val vprn = if (adSettings.vprn != "") adSettings.vprn else HashGenerator(assetId).hashCode().absoluteValue.toString()
        val fwAppBundle = adSettings.fwAppBundle

        // A non-standard cue type changes the request only when specialMidrolls is on. Affiliate
        // cues append the station value to csid, and a caid key/value pair becomes params only
        // when no params are configured.
        first.caid?.let { caid ->
            if (caid.cueType != "standard" && adOptions.playerVars.specialMidrolls) {
                if (caid.cueType == "affiliate"){
                    csid += "_$stationValue"
                }

                // This leaves only the lambda, so a caid with no key or value still keeps the csid
                // suffix added above.
                if (caid.key.isNullOrEmpty() || caid.value.isNullOrEmpty()) return@let

                if (params == "") {
                    params = "&${caid.key}=${caid.value}"
                }
            }
        }

        // The suffixes stack in this order, e.g. csid "base", station "K" and chrContext "c" on an
        // affiliate preroll give "base_K_c".
        if (first.preroll && chrContext.isNotEmpty()) {
            csid += "_$chrContext"
        }

        // Clip status is checked before live status, so a live clip still uses the clip flags.
        val flag = if (isClip) {
            if (first.preroll) adSettings.flagsVodClipPreroll else adSettings.flagsVodClipMidroll
        } else {
            if (isLive) {
                if (first.preroll) adSettings.flagsLivePreroll else adSettings.flagsLiveMidroll
            } else {
                if (first.preroll) adSettings.flagsFerPreroll else adSettings.flagsFerMidroll
            }
        }

        val protocol = if (playerVars.isSSL) "https" else "http"

        val baseAdTagUri = "$protocol://${adSettings.serverUrl}"

        // Fill the {PLACEHOLDER} tokens of the global and user section formats
        var baseAdSection = (adSettings.globalSectionFormat + adSettings.userSectionFormat)
            .replace("{NWID}", nwID)
            .replace("{MODE}", liveMode)
            .replace("{RESPONSETYPE}", responseFormat)
            .replace("{PROFILEID}", profileID)
            .replace("{CSID}", csid)
            .replace("{ASSETID}", assetId ?: "")
            .replace("{DURATION}", duration)
            .replace("{PVRN}", pvrn)
            .replace("{VPRN}", vprn)
            .replace("{FLAG}", flag)
            .replace("{METR}", metr)
            .replace("{AFID}", afid)
            .replace("{SFID}", sfid)
            .replace("{VERSION}", version)
            .replace("{USERAGENT}", encodedUserAgent ?: "")
            .replace("{MVPD}", mvpd ?: "")
            .replace("{PARAMS}", params)
            .replace("{UUID}", uuid)
            .replace("{COORDINATES}", coordinates)
            .replace("{ADDR}", addr)
            .replace("{WIDTH}", width)
            .replace("{HEIGHT}", height)
            .replace("{DID}", did)
            .replace("{UOO}", uoo)
            .replace("{FWAPPBUNDLE}", fwAppBundle)

        // The two extra sections are appended only for the mobile and tablet device forms; other
        // forms get nothing here.
        baseAdSection += when(DeviceKind.thisDeviceKind.form) {
            "mobile", "tablet" -> (buildNielsenSection(adOptions.playerVars) + buildComscoreSection(adOptions))
            else -> ""
        }

        return baseAdTagUri + baseAdSection
    }

    /**
     * Fills the device group, platform and app id tokens. When no device group is configured, a
     * code chosen by device form is used.
     */
    private fun buildNielsenSection(playerVars: PlayerVars): String {
        val adSettings = playerVars.adSettings
        if (adSettings.nielsenSectionFormat.isEmpty()) {
            Timber.w("$LOG_TAG > missing adSettings.nielsenSectionFormat, return empty NielsenSection")
            return ""
        }

        // Any form other than mobile or tablet maps to TV, whose code is an empty string.
        val nielsenDeviceGroup = if (adSettings.nielsenDeviceGroup != "") adSettings.nielsenDeviceGroup else when (DeviceKind.thisDeviceKind.form) {
            "mobile" -> NielsenDeviceGroup.PHONE.device
            "tablet" -> NielsenDeviceGroup.TABLET.device
            else -> NielsenDeviceGroup.TV.device
        }

        val nielsenPlatform = adSettings.nielsenPlatform

        val nielsenFwApId = adSettings.nielsenFwApId

        return adSettings.nielsenSectionFormat
                .replace("{DEVICEGROUP}", nielsenDeviceGroup)
                .replace("{PLATFORM}", nielsenPlatform)
                .replace("{APPID}", nielsenFwApId)
    }

    /**
     * Fills IDFA with adOptions.uuid. When no device is configured it falls back to the device
     * model, and a null model becomes an empty string.
     */
    private fun buildComscoreSection(adOptions: AdOptions): String {
        val adSettings = adOptions.playerVars.adSettings

        if (adSettings.comscoreSectionFormat.isEmpty()) {
            Timber.w("$LOG_TAG > missing adSettings.comscoreSectionFormat, returning empty ComscoreSection")
            return ""
        }

        val comscoreImplType = adSettings.comscoreImplType

        val comscorePlatform = adSettings.comscorePlatform

        val comscoreDevice = if (adSettings.comscoreDevice != "") adSettings.comscoreDevice else DeviceKind.thisDeviceKind.model

        val idfa = adOptions.uuid

        return adSettings.comscoreSectionFormat
                .replace("{IDFA}", idfa)
                .replace("{IMPL}", comscoreImplType)
                .replace("{PLATFORM}", comscorePlatform)
                .replace("{DEVICE}", comscoreDevice ?: "")
    }

    /**
     * Builds one cue's section from baseAdSectionFormat, then appends the preroll or midroll
     * format. It returns empty when that format is missing or when vodAsset is set.
     */
    private fun AdCue.buildAdSection(isLive: Boolean, playerVars: PlayerVars): String {
        val adSettings = playerVars.adSettings
        if (adSettings.baseAdSectionFormat.isEmpty()) {
            Timber.w("$LOG_TAG > missing adSettings.baseAdSectionFormat, returning empty AdSection")
            return ""
        }

        if (playerVars.vodAsset) return ""

        val ptgt = adSettings.ptgt
        // A midroll slot id is the configured prefix string followed by the cue index, e.g. "mid"
        // and index 2 give "mid2".
        val slid = if (preroll) adSettings.prerollSlotId else adSettings.midrollSlotId + index
        // Playhead precedence: prerolls use the configured preroll position and live midrolls
        // always use "0". VOD midrolls use the configured midroll position, or else the cue
        // start's asSeconds() value as text.
        val playhead = if (preroll) adSettings.prerollTimePosition else if (isLive) "0" else if (adSettings.midrollTimePosition != "") adSettings.midrollTimePosition else timeRange.start.asSeconds().toString()
        val slau = if (preroll) adSettings.prerollAdUnit else adSettings.midrollAdUnit

        var adSection = adSettings.baseAdSectionFormat
                .replace("{SLID}", slid)
                .replace("{SLAU}", slau)
                .replace("{PLAYHEAD}", playhead)
                .replace("{PTGT}", ptgt)

        adSection += if (preroll) {
            this.buildAdSectionPreroll(adSettings)
        } else {
            this.buildAdSectionMidroll(adSettings)
        }
        return adSection
    }

    /**
     * Preroll sections have no tokens to fill, so the format is appended unchanged.
     */
    private fun AdCue.buildAdSectionPreroll(adSettings: AdSettings): String = adSettings.adSectionFormatPreroll

    private fun AdCue.buildAdSectionMidroll(adSettings: AdSettings): String {
        // Without configured values, maxd and mind both become the cue duration in seconds and
        // cpsq becomes the cue index.
        val maxd = if (adSettings.maxd != "") adSettings.maxd else duration.asSeconds().toString()
        val mind = if (adSettings.mind != "") adSettings.mind else duration.asSeconds().toString()
        val cpsq = if (adSettings.cpsq != "") adSettings.cpsq else index.toString()

        return adSettings.adSectionFormatMidroll
                .replace("{MAXD}", maxd)
                .replace("{MIND}", mind)
                .replace("{CPSQ}", cpsq)
    }

    /**
     * Joins the companion strings with no separator, e.g. "&a" and "&b" give "&a&b". Empty when
     * includeCompanions is off.
     */
    private fun buildCompanionSection(adSettings: AdSettings): String {
        return if (adSettings.includeCompanions) adSettings.companions.joinToString("") else ""
    }
}
