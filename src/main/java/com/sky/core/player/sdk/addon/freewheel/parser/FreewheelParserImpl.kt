/*
 * Parses a VMAP document into linear ad-break models and non-linear ad data. parseVmap checks the
 * root through requiresVmap and then sends each vmap:AdBreak, by its breakType, to either
 * parseLinearBreakType or parseNonLinearBreakType. Each of those appends to one of two instance
 * lists, which are then returned as a Pair. Linear breaks pass their VAST Ad nodes through
 * parseVastAds, which builds VastRawAd records (creatives, tracking, extensions via the nested
 * ExtensionParser) on a shared VmapRawAdBreak and translates each one to VastAdData. Because
 * results build up in instance fields, calls on one instance must not overlap.
 */
package com.sky.core.player.sdk.addon.freewheel.parser

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.metadata.AdVerification
import com.sky.core.player.addon.common.metadata.ClickThrough
import com.sky.core.player.addon.common.metadata.ClickTracking
import com.sky.core.player.addon.common.metadata.CompanionAd
import com.sky.core.player.addon.common.metadata.Creative
import com.sky.core.player.addon.common.metadata.CreativeParameter
import com.sky.core.player.addon.common.metadata.Extension
import com.sky.core.player.addon.common.metadata.InLine
import com.sky.core.player.addon.common.metadata.JavaScriptResource
import com.sky.core.player.addon.common.metadata.MarketUnifiedAdIdParameter
import com.sky.core.player.addon.common.metadata.MediaFile
import com.sky.core.player.addon.common.metadata.Tracking
import com.sky.core.player.addon.common.metadata.TrackingType
import com.sky.core.player.addon.common.metadata.VastRawAd
import com.sky.core.player.addon.common.metadata.VmapRawAdBreak
import com.sky.core.player.sdk.addon.freewheel.data.VastAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak
import com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdCreative
import com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdData

import util.xml.Xml

/**
 * The returned Pair holds the instance's own lists, not copies, so the next parseVmap call clears
 * the first list that an earlier caller may still hold.
 */
internal class FreewheelParserImpl(
    private val deviceContext: DeviceContext,
): FreewheelParser {

    /**
     * Emptied at the start of each parseVmap, then filled with one entry per linear break in
     * document order.
     */
    private val vmapAdBreakList: ArrayList<VmapAdBreak> = arrayListOf()
    /**
     * Gets one entry for each NonLinear break whose AdSource/VASTAdData/VAST path exists.
     */
    private val vmapNonLinearAdsList: ArrayList<VmapNonLinearAdData> = arrayListOf()

    /**
     * Throws whatever requiresVmap reported. Breaks whose breakType is missing or is neither
     * linear nor nonlinear are skipped without error.
     */
    override fun parseVmap(ads: String, preferredMediaType: String): Pair<List<VmapAdBreak>, List<VmapNonLinearAdData>> {
        // Cleaning up the list before parsing in case any existing ad break items are added
        vmapAdBreakList.clear()
        vmapNonLinearAdsList.clear()

        // requiresVmap returns nothing, so its callbacks pass the root or the failure out through
        // these captured variables.
        var vmap: Xml? = null
        var error: Exception? = null
        requiresVmap(
            required = { Xml(ads) },
            onSuccess = { vmap = it },
            onError = { error = it }
        )
        // Any failure while reading the VMAP root is propagated to the caller
        error?.let { throw it }

        // If no error was thrown, onSuccess has set vmap; the empty fallback only satisfies the
        // nullable type.
        val adBreakList: Iterable<Xml> = vmap?.children("vmap:AdBreak") ?: emptyList()
        // Matching ignores case: "LINEAR", "Linear" and "linear" all take the linear branch, and
        // "NONLINEAR" takes the non-linear one.
        adBreakList.forEach { adBreakNode ->
            when (adBreakNode.attribute("breakType")?.lowercase()) {
                "Linear".lowercase() -> parseLinearBreakType(adBreakNode, adBreakList, preferredMediaType)

                "NonLinear".lowercase() -> parseNonLinearBreakType(adBreakNode)
            }
        }

        // Both lists are returned as they stand after parsing.
        return Pair(first = vmapAdBreakList, second = vmapNonLinearAdsList)
    }
    /**
     * Runs required and calls onSuccess with its result, or calls onError with the exception. A
     * failure inside required and a wrong root name both reach onError. onSuccess runs inside the
     * try, so an exception thrown by onSuccess would also reach onError.
     */
    private fun requiresVmap(
        required: () -> Xml,
        onSuccess: (Xml) -> Unit,
        onError: (Exception) -> Unit,
    ) {
        try {
            required().also { element ->
                if (element.name != "vmap:VMAP") {
                    throw NoSuchElementException("Required vmap:VMAP node is not present")
                } else {
                    onSuccess(element)
                }
            }
        } catch (e: Exception) {
            onError(e)
        }
    }

    /**
     * Fills a VmapRawAdBreak from the break node, its AdSource and its tracking events, then
     * translates it into a VmapAdBreak and appends that.
     */
    private fun parseLinearBreakType(
        adBreakNode: Xml,
        adBreakList: Iterable<Xml>,
        preferredMediaType: String,
    ) {
        // breakType is stored lower-cased as "linear", whatever case the document used.
        val rawAdBreak = VmapRawAdBreak().apply {
            breakId = adBreakNode.attribute("breakId")
            breakType = "Linear".lowercase()
        }

        // Inside this apply, this refers to the VmapAdBreak, so the ads assignment below sets the
        // break's own ad list.
        val adBreak = VmapAdBreak().apply {
            // Without a timeOffset attribute the raw break keeps its default value.
            adBreakNode.attribute("timeOffset")?.let {
                rawAdBreak.timeOffset = it
            }

            adBreakNode.child("vmap:AdSource")?.let { adSource ->
                rawAdBreak.sourceId = adSource.attribute("id")
                // String.toBoolean gives true only for "true" in any case, so "1" or "yes" become
                // false.
                adSource.attribute("allowMultipleAds")?.let {
                    rawAdBreak.allowMultipleAds = it.toBoolean()
                }
                adSource.attribute("followRedirects")?.let {
                    rawAdBreak.followRedirects = it.toBoolean()
                }
                // The raw break is passed in so that each parsed ad takes its adPosition and is
                // stored in rawAdBreak.ads. If any step of the path is missing, ads keeps its
                // default.
                adSource.child("vmap:VASTAdData")?.let { vastAdData ->
                    vastAdData.child("VAST")?.let { vast ->
                        vast.children("Ad")?.let { ads ->
                            this.ads = parseVastAds(
                                adsXml = ads,
                                vmapRawAdBreak = rawAdBreak,
                                preferredMediaType = preferredMediaType,
                            )
                        }
                    }
                }
            }

            // Break-level tracking is added to the raw break before translation, so
            // translateVmapRawAd can see it.
            adBreakNode.child("vmap:TrackingEvents")
                ?.children("vmap:Tracking")
                ?.let { trackingEventsList ->
                    rawAdBreak.trackingList.addAll(parseTrackingList(trackingEventsList))
                }

            // Runs last so that the translation sees every raw field filled above. The count
            // covers linear breaks across the whole document: for two Linear breaks and one
            // NonLinear break it is 2.
            this.translateVmapRawAd(
                rawAdBreak,
                getCountValidLinearBreaks(adBreakList)
            )
        }
        // Appended in document order.
        vmapAdBreakList.add(adBreak)
    }

    /**
     * Breaks with no AdSource/VASTAdData/VAST path add nothing. trackingEvents collects
     * break-level tracking first, then impressions, then creative-level tracking.
     */
    private fun parseNonLinearBreakType(adBreakNode: Xml) {
        adBreakNode
            .child("vmap:AdSource")
            ?.child("vmap:VASTAdData")
            ?.child("VAST")
            ?.let { vastAdData ->
                vmapNonLinearAdsList.add(
                    VmapNonLinearAdData().apply {
                        // Starts as the breakId. If an Ad child exists, its id replaces it, and an
                        // Ad without an id sets adId to "", not back to the breakId.
                        adId = adBreakNode.attribute("breakId").orEmpty()
                        adBreakNode.child("vmap:TrackingEvents")
                            ?.children("vmap:Tracking")
                            ?.let { trackingEventsList ->
                                trackingEvents.addAll(parseTrackingList(trackingEventsList))
                            }

                        vastAdData
                            .child("Ad")
                            ?.let { adNode ->
                                adId = adNode.attribute("id").orEmpty()
                                // Each Impression URL becomes a Tracking entry whose type is
                                // forced to ADVERT_IMPRESSION, replacing whatever
                                // parseTrackingList set from an event attribute.
                                adNode.child("InLine")
                                    ?.let { inlineNode ->
                                        val impressionTrackings = parseTrackingList(inlineNode.children("Impression"))
                                            .onEach { tracking ->
                                                tracking.eventType = TrackingType.ADVERT_IMPRESSION
                                            }
                                        trackingEvents.addAll(impressionTrackings)
                                        // child returns a single node, so only one Creative is
                                        // examined. The name, system and creatives below are set
                                        // only when it has NonLinearAds.
                                        inlineNode.child("Creatives")?.child("Creative")?.let { creative ->
                                            creative.child("NonLinearAds")
                                                ?.let { nonLinearAd ->
                                                    nonLinearAd.child("TrackingEvents")
                                                        ?.children("Tracking")
                                                        ?.let { trackingEventsList ->
                                                            trackingEvents.addAll(parseTrackingList(trackingEventsList))
                                                        }

                                                    name = inlineNode.childText("AdTitle")?.trim()
                                                    system = inlineNode.childText("AdSystem")?.trim()
                                                    creatives.addAll(
                                                        nonLinearAd
                                                            .children("NonLinear")
                                                            .map { parseNonLinearAdCreative(it) }
                                                    )
                                                }
                                        }
                                    }
                            }
                    }
                )
            }
    }

    /**
     * A break with no breakType yields null, and the nullable equals then returns false, so such
     * breaks are not counted.
     */
    private fun getCountValidLinearBreaks(adBreakList: Iterable<Xml>): Int {
        return adBreakList.count { adBreak ->
            adBreak.attribute("breakType")?.lowercase().equals("linear")
        }
    }

    /**
     * Ads without an id attribute are skipped. New ads are appended to vmapRawAdBreak.ads, so any
     * ads already there are also translated and counted. For three Ad nodes, one lacking an id,
     * two are added and asc is 2.
     */
    internal fun parseVastAds(
        adsXml: Iterable<Xml>,
        vmapRawAdBreak: VmapRawAdBreak,
        preferredMediaType: String
    ): List<VastAdData> {
        adsXml.forEach { adXml ->
            adXml.attribute("id")?.let { id ->
                val ad = VastRawAd(
                    id = id,
                    adPosition = vmapRawAdBreak.getAdPosition()
                ).apply {
                    sequence = adXml.attribute("sequence")
                    // inLine stays null when the Ad has no InLine child.
                    inLine = adXml.child("InLine")?.let { inlineXml ->
                        InLine().apply {
                            system = inlineXml.child("AdSystem")?.text?.trim()
                            title = inlineXml.child("AdTitle")?.text?.trim()
                            // Every Error and Impression text is trimmed and kept in document
                            // order.
                            inlineXml.children("Error").forEach { errorXml ->
                                errorList.add(errorXml.text.trim())
                            }
                            inlineXml.children("Impression").forEach { impressionXml ->
                                impressionList.add(impressionXml.text.trim())
                            }
                            inlineXml.child("Creatives")
                                ?.children("Creative")
                                ?.let { creatives ->
                                    parseCreatives(creatives, this)
                                }

                            inlineXml.child("Extensions")
                                ?.children("Extension")
                                ?.let { extensions ->
                                    parseExtensions(extensions, this)
                                }
                        }
                    }
                }
                // Added only after the whole record is built.
                vmapRawAdBreak.ads.add(ad)
            }
        }

        // Translation runs after all ads are collected, so asc is the final list size for every
        // ad.
        return vmapRawAdBreak.ads.map { rawAd ->
            VastAdData(adId = rawAd.id)
                .translateVastRawAd(
                    vastRawAd = rawAd,
                    format = preferredMediaType,
                    adBreakSize = vmapRawAdBreak.ads.size,
                    platformName = deviceContext.platformName,
                )
        }
    }

    /**
     * Each Creative node becomes a Creative appended to inLine.creativeList in document order.
     */
    private fun parseCreatives(
        creatives: Iterable<Xml>,
        inLine: InLine
    ) {
        creatives.forEach { creativeXml ->
            val creative = Creative().apply {
                // The AdID attribute goes to id, and the id attribute goes to creativeId.
                id = creativeXml.attribute("AdID")
                creativeId = creativeXml.attribute("id")

                creativeXml.child("Linear")?.let { linearXml ->
                    duration = linearXml.child("Duration")?.text?.trim()
                    // The lower-case skipoffset attribute is kept as a raw string, or null if
                    // absent.
                    skipOffset = linearXml.attribute("skipoffset")
                    linearXml.child("TrackingEvents")
                        ?.children("Tracking")
                        ?.let { trackingEvents ->
                            // Clear as this linearXml might be setting this
                            trackingList.clear()
                            trackingList.addAll(parseTrackingList(trackingEvents))
                        }
                    // Sets the click-through and adds click-tracking entries directly on this
                    // creative.
                    linearXml.child("VideoClicks")?.let { videoClicks ->
                        parseVideoClickData(videoClicks, this)
                    }
                    // Every MediaFile node adds one entry, so the list keeps all the candidates in
                    // document order.
                    linearXml.child("MediaFiles")
                        ?.children("MediaFile")
                        ?.forEach { mediaFile ->
                            mediaFileList.add(parseMedia(mediaFile))
                        }
                }

                // Companions that parseCompanionAd rejects for lacking an id are dropped.
                creativeXml
                    .child("CompanionAds")
                    ?.children("Companion")
                    ?.forEach { companionAd ->
                        parseCompanionAd(companionAd)?.let { companion ->
                            companionAds.add(companion)
                        }
                    }

            }

            inLine.creativeList.add(creative)
        }
    }

    /**
     * Appends each parsed extension to inLine.extensions. parse returns null only for null input,
     * so unknown types still add an UnSupportedExtension entry.
     */
    private fun parseExtensions(extensions: Iterable<Xml>, inLine: InLine) {
        // The same list instance as inLine's, so adding here changes the InLine.
        val extesnionList = inLine.extensions
        extensions.forEach { extension ->
            ExtensionParser(extension)
                .parse()
                ?.let { parsedExtension ->
                    extesnionList.add(parsedExtension)
                }
        }
    }

    /**
     * Only one ClickThrough is read, but every ClickTracking node is added in order.
     */
    private fun parseVideoClickData(videoClicks: Xml, creative: Creative) {
        videoClicks.child("ClickThrough")?.let { clickThrough ->
            creative.clickThrough = ClickThrough().apply {
                id = clickThrough.attribute("id")
                url = clickThrough.text.trim()
            }
        }

        videoClicks.children("ClickTracking").forEach { clickTracking ->
            creative.clickTrackingList.add(
                ClickTracking().apply {
                    id = clickTracking.attribute("id")
                    url = clickTracking.text.trim()
                }
            )
        }
    }

    /**
     * Returns null when the companion has no id attribute. Otherwise the resources are trimmed
     * text, or null if absent.
     */
    private fun parseCompanionAd(companion: Xml): CompanionAd? {
        return companion.attribute("id")?.let { id ->
            CompanionAd(
                id = id,
            ).apply {
                adSlotId = companion.attribute("adSlotId")
                iFrameResource = companion.childText("IFrameResource")?.trim()
                staticResource = companion.childText("StaticResource")?.trim()
            }
        }
    }

    /**
     * The id attribute is stored as content. All attributes stay raw strings, and the URL is the
     * node's trimmed text.
     */
    private fun parseMedia(mediaFile: Xml): MediaFile {
        return MediaFile().apply {
            content = mediaFile.attribute("id")
            height = mediaFile.attribute("height")
            width = mediaFile.attribute("width")
            bitrate = mediaFile.attribute("bitrate")
            delivery = mediaFile.attribute("delivery")
            mediaType = mediaFile.attribute("type")
            url = mediaFile.text.trim()
        }
    }

    /**
     * Makes one Tracking per node with no filtering, so empty URLs are kept. eventType keeps its
     * default when there is no event attribute.
     */
    internal fun parseTrackingList(trackingEventsXml: Iterable<Xml>): List<Tracking> {
        return mutableListOf<Tracking>().apply {
            trackingEventsXml.forEach { tracking ->
                add(Tracking().apply {
                    url = tracking.text.trim()
                    tracking.attribute("event")?.let { trackingEventType ->
                        eventType = TrackingType.getTrackingType(trackingEventType)
                    }
                })
            }
        }
    }

    /**
     * A missing StaticResource gives an empty content string. width and height use toIntOrNull, so
     * "300" becomes 300, while "300px" or a missing value becomes null.
     */
    private fun parseNonLinearAdCreative(nonLinerAd: Xml): VmapNonLinearAdCreative {
        return VmapNonLinearAdCreative(
            url = nonLinerAd.childText("StaticResource")?.trim().orEmpty(),
            type = nonLinerAd.child("StaticResource")?.attribute("creativeType"),
            width = nonLinerAd.attribute("width")?.toIntOrNull(),
            height = nonLinerAd.attribute("height")?.toIntOrNull(),
            clickUrl = nonLinerAd.childText("NonLinearClickTracking")?.trim()
        )
    }

    companion object

    /**
     * Picks the Extension subtype from the type attribute with an exact, case-sensitive match:
     * "freewheel" becomes UnSupportedExtension.
     */
    class ExtensionParser(private val extensionXml: Xml?) {

        /**
         * Returns null only when no node was given.
         */
        fun parse(): Extension? {
            return if (extensionXml != null) {
                when (extensionXml.attribute("type")) {
                    "FreeWheel" -> {
                        Extension.FreewheelExtension().also {
                            parseCreativeParameters(extensionXml, it)
                            parseProgrammaticParameters(extensionXml, it)
                        }
                    }
                    "AdVerifications" -> {
                        Extension.AdVerificationExtension().also {
                            parseAdVerificationList(extensionXml, it)
                        }
                    }
                    else -> {
                        Extension.UnSupportedExtension()
                    }
                }
            } else {
                null
            }
        }

        private fun parseCreativeParameters(
            extensionXml: Xml,
            extension: Extension.FreewheelExtension
        ) {
            // Without CreativeParameters the list is empty. A parameter with no name attribute
            // keeps a null name.
            val parameters = extensionXml.child("CreativeParameters")
                ?.children("CreativeParameter")
                ?.map { creativeParameter ->
                    CreativeParameter(
                        name = creativeParameter.attribute("name"),
                        value = creativeParameter.text.trim()
                    )
                }.orEmpty()
            extension.creativeParameterList.addAll(parameters)
        }

        private fun parseProgrammaticParameters(
            extensionXml: Xml,
            extension: Extension.FreewheelExtension
        ) {
            // Without a Programmatic node the field is left unset. If Programmatic has no
            // MarketUnifiedAdId, a parameter holding null is stored.
            extensionXml.child("Programmatic")?.let { programmatic ->
                val marketUnifiedAdId = programmatic.child("MarketUnifiedAdId")?.text?.trim()
                extension.marketUnifiedAdIdParameter = MarketUnifiedAdIdParameter(marketUnifiedAdId)
            }
        }

        private fun parseAdVerificationList(
            extensionXml: Xml,
            extension: Extension.AdVerificationExtension
        ) {
            // Each Verification adds one AdVerification. A missing resource or parameters give
            // null fields, and missing tracking gives an empty list.
            extensionXml.child("AdVerifications")
                ?.let { adVerifications ->
                    adVerifications
                        .children("Verification")
                        .forEach { verification ->
                            extension.verificationList.add(AdVerification().apply {
                                vendor = verification.attribute("vendor")
                                javaScriptResource = parseJavaScriptResource(verification.child("JavaScriptResource"))
                                setTrackingEvents(parseTrackingEvents(verification.child("TrackingEvents")))
                                verificationParams = verification.childText("VerificationParameters")?.trim()
                            })
                        }
                }
        }

        /**
         * Null in, null out. Otherwise the node's trimmed text becomes jsUrl, and the attributes
         * stay raw strings.
         */
        private fun parseJavaScriptResource(javaScriptResource: Xml?): JavaScriptResource? {
            return javaScriptResource?.let {
                JavaScriptResource().apply {
                    jsUrl = javaScriptResource.text.trim()
                    apiFramework = javaScriptResource.attribute("apiFramework")
                    browserOptional = javaScriptResource.attribute("browserOptional")
                }
            }
        }

        /**
         * Unlike parseTrackingList, this puts the URL in data through the constructor and passes
         * "" to getTrackingType when the event attribute is missing.
         */
        private fun parseTrackingEvents(trackingEvents: Xml?): List<Tracking> {
            return mutableListOf<Tracking>().apply {
                trackingEvents?.children("Tracking")?.forEach { tracking ->
                    add(Tracking(
                        url = tracking.text.trim(),
                        eventType = TrackingType.getTrackingType(tracking.attribute("event") ?: "")
                    ))
                }
            }
        }
    }

}
