/*
 * Fetches a VAST document over the network and parses it, and reads one ad verification element
 * from an XML pull parser. parseFromContentsOfUrl gets a stream from networkService using the
 * configured timeout and passes it to parseXml with count. readAdVerification walks a Verification
 * element's children, gathering resources into lists and setting other parts on the model. config
 * and networkService are shared by every caller of this object.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.ParserConfig
import com.solroria.videoadvertising.common.attributeList
import com.solroria.videoadvertising.common.extensions.hmsToDouble
import com.solroria.videoadvertising.common.extensions.suspendNext
import com.solroria.videoadvertising.common.extensions.suspendRequire
import com.solroria.videoadvertising.common.getAttributeList
import com.solroria.videoadvertising.common.readText
import com.solroria.videoadvertising.common.readTextConsumingParentTag
import com.solroria.videoadvertising.common.services.NetworkService
import com.solroria.videoadvertising.common.skip
import com.solroria.videoadvertising.vast.constants.VastError
import com.solroria.videoadvertising.vast.models.Vast
import com.solroria.videoadvertising.vast.models.VastAd
import com.solroria.videoadvertising.vast.models.VastAdCategory
import com.solroria.videoadvertising.vast.models.VastAdParameters
import com.solroria.videoadvertising.vast.models.VastAdSystem
import com.solroria.videoadvertising.vast.models.VastAdVerification
import com.solroria.videoadvertising.vast.models.VastAdVerificationParameters
import com.solroria.videoadvertising.vast.models.VastAdvertiser
import com.solroria.videoadvertising.vast.models.VastBlockedAdCategories
import com.solroria.videoadvertising.vast.models.VastClosedCaptionFile
import com.solroria.videoadvertising.vast.models.VastCompanionAds
import com.solroria.videoadvertising.vast.models.VastCompanionClickTracking
import com.solroria.videoadvertising.vast.models.VastCompanionCreative
import com.solroria.videoadvertising.vast.models.VastCreative
import com.solroria.videoadvertising.vast.models.VastCreativeExtension
import com.solroria.videoadvertising.vast.models.VastCreativeParameter
import com.solroria.videoadvertising.vast.models.VastExtension
import com.solroria.videoadvertising.vast.models.VastIcon
import com.solroria.videoadvertising.vast.models.VastIconClickTracking
import com.solroria.videoadvertising.vast.models.VastIconClicks
import com.solroria.videoadvertising.vast.models.VastIconFallbackImage
import com.solroria.videoadvertising.vast.models.VastImpression
import com.solroria.videoadvertising.vast.models.VastInteractiveCreativeFile
import com.solroria.videoadvertising.vast.models.VastLinearCreative
import com.solroria.videoadvertising.vast.models.VastMediaFile
import com.solroria.videoadvertising.vast.models.VastMediaFiles
import com.solroria.videoadvertising.vast.models.VastMezzanineFile
import com.solroria.videoadvertising.vast.models.VastNonLinear
import com.solroria.videoadvertising.vast.models.VastNonLinearAdsCreative
import com.solroria.videoadvertising.vast.models.VastNonLinearClickTracking
import com.solroria.videoadvertising.vast.models.VastPricing
import com.solroria.videoadvertising.vast.models.VastResource
import com.solroria.videoadvertising.vast.models.VastStaticResource
import com.solroria.videoadvertising.vast.models.VastSurvey
import com.solroria.videoadvertising.vast.models.VastTrackingEvent
import com.solroria.videoadvertising.vast.models.VastUniversalAdId
import com.solroria.videoadvertising.vast.models.VastVideoClick
import com.solroria.videoadvertising.vast.models.VastViewableImpression
import com.solroria.videoadvertising.vast.models.VastWrapper
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

// Parses VAST documents. Holds the parser configuration and network service, and reads
// ad verification elements.
object VastParserAndroid: VastParser {
    /**
     * networkTimeout is read from this on each request, so a new config applies to later calls.
     */
    override var config = ParserConfig()
    internal var networkService = NetworkService()

    init {
        println("$$$ config=$config")
    }

    override suspend fun parseFromContentsOfUrl(url: String, count: Int): Vast {
        // Any request failure is replaced by the same VastError exception, so the original cause
        // is not passed on.
        val stream = try {
            networkService.makeGetRequest(url, config.networkTimeout)
        } catch (error: Exception) {
            throw VastError.UnableToParseDocument.exception
        }

        // Parse failures map to the same error as network failures, so callers cannot tell them
        // apart.
        return try {
            parseXml(stream, count)
        } catch (e: Exception) {
            throw VastError.UnableToParseDocument.exception
        }
    }

    private suspend fun readAdVerification(parser: XmlPullParser): VastAdVerification {
        // The parser must be positioned on a Verification start tag.
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastAdVerification.Elements.Verification.elementName)
        val verification = VastAdVerification(parser.getAttributeList())
        val javaScriptResourceList = mutableListOf<VastResource>()
        val executableResourceList = mutableListOf<VastResource>()
        var eventType = parser.suspendNext()
        // Events whose name matches no case, such as text, are skipped.
        while(eventType != XmlPullParser.END_TAG) {
            when (parser.name) {
                VastAdVerification.Elements.JavaScriptResource.elementName -> javaScriptResourceList.add(readVastResource(VastAdVerification.Elements.JavaScriptResource.elementName, parser))
                VastAdVerification.Elements.ExecutableResource.elementName -> executableResourceList.add(readVastResource(VastAdVerification.Elements.ExecutableResource.elementName, parser))
                // A second TrackingEvents element replaces the first, while resources accumulate.
                VastAdVerification.Elements.TrackingEvents.elementName -> verification.trackingEvents = readTrackingEvents(parser).toTypedArray()
                VastAdVerificationParameters.Elements.VerificationParameters.elementName -> verification.verificationParameters = readVerificationParameters(parser)
            }
            eventType = parser.suspendNext()
        }
        // Checks that the loop stopped on the closing Verification tag.
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastAdVerification.Elements.Verification.elementName)
        // Resources are set only after the loop, so a Verification with no resource children gets
        // empty arrays.
        verification.javaScriptResources = javaScriptResourceList.toTypedArray()
        verification.executableResources = executableResourceList.toTypedArray()
        return verification
    }



    /*
     * Builds a VastCompanionCreative from the Companion element of a VAST document by walking an
     * XmlPullParser with suspending helpers. The creative is created from the start tag's attributes.
     * Each child is then dispatched by tag name to a reader that consumes it. Repeatable children are
     * gathered in lists and copied onto the creative only after the closing Companion tag is
     * confirmed.
     */
    /**
     * Has no fields, so each call works only on the parser passed to it.
     */

    /**
     * Reads the companion ad.
     * Note: It must be called when the parser is pointing at the beginning of the Companion element,
     * when parsing is finished the parser will be pointing at the Companion element's ending.
     *
     * @return [VastCompanionCreative]
     */
    suspend fun readCompanionAd(parser: XmlPullParser): VastCompanionCreative {
        suspendRequire(
            parser,
            XmlPullParser.START_TAG,
            null,
            VastCompanionCreative.Elements.Companion.elementName
        )
        // Attributes must be read now, while the parser still sits on the start tag; they are gone
        // once it advances.
        val companionCreative = VastCompanionCreative(parser.getAttributeList())
        // Repeatable children are buffered in mutable lists and turned into the creative's arrays
        // once parsing ends.
        val staticResources = mutableListOf<VastStaticResource>()
        val iFrameResources = mutableListOf<String>()
        val htmlResources = mutableListOf<String>()
        val clicks = mutableListOf<VastCreative.VastClick>()
        // The first END_TAG seen at this level ends the loop, so every branch must leave the
        // parser on its own child's end tag. Text and whitespace events have no name and match no
        // branch.
        while (suspendNext(parser) != XmlPullParser.END_TAG) {
            when (parser.name) {
                VastCompanionCreative.Elements.StaticResource.elementName -> {
                    staticResources.add(readStaticResource(parser))
                }
                VastCompanionCreative.Elements.IFrameResource.elementName -> {
                    val text =
                        readTextConsumingParentTag(VastCompanionCreative.Elements.IFrameResource.elementName, parser)
                    iFrameResources.add(text)
                }
                VastCompanionCreative.Elements.HtmlResource.elementName -> {
                    val text =
                        readTextConsumingParentTag(VastCompanionCreative.Elements.HtmlResource.elementName, parser)
                    htmlResources.add(text)
                }
                VastCompanionCreative.Elements.AdParameters.elementName -> {
                    // AdParameters, AltText, CompanionClickThrough and TrackingEvents hold one
                    // value each: if one repeats, the later one overwrites the earlier.
                    companionCreative.adParameters = readAdParameters(parser)
                }
                VastCompanionCreative.Elements.AltText.elementName -> {
                    companionCreative.altText =
                        readTextConsumingParentTag(VastCompanionCreative.Elements.AltText.elementName, parser)
                }
                VastCompanionCreative.Elements.CompanionClickThrough.elementName -> {
                    companionCreative.companionClickThrough =
                        readTextConsumingParentTag(VastCompanionCreative.Elements.CompanionClickThrough.elementName, parser)
                }
                VastCompanionClickTracking.Elements.CompanionClickTracking.elementName -> {
                    clicks.add(readCompanionClickTracking(parser))
                }
                VastCompanionCreative.Elements.TrackingEvents.elementName -> {
                    companionCreative.trackingEvents = readTrackingEvents(parser).toTypedArray()
                }
            }
        }
        // Checks that the loop stopped on the Companion end tag and not on some nested one.
        suspendRequire(parser, XmlPullParser.END_TAG, null, VastCompanionCreative.Elements.Companion.elementName)
        // These assignments run even when a list is empty, so the creative gets an empty array.
        companionCreative.staticResources = staticResources.toTypedArray()
        companionCreative.htmlResources = htmlResources.toTypedArray()
        companionCreative.iFrameResources = iFrameResources.toTypedArray()
        companionCreative.clicks = clicks.toTypedArray()

        return companionCreative
    }

    /*
     * Parses the CompanionAds and Extension elements of a VAST XML document by walking an
     * XmlPullParser with suspending calls. Each reader checks that the parser sits on its element's
     * start tag and builds the model from that tag's attributes. It then advances one event at a time
     * until the first end tag, handing child elements to nested readers. A final check confirms that
     * this end tag belongs to the element itself, and the parser is left on it for the caller.
     */

    private suspend fun readCompanionAds(parser: XmlPullParser): VastCompanionAds {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastCompanionAds.Elements.CompanionAds.elementName)
        val companionAds = VastCompanionAds(parser.getAttributeList())
        val companions = mutableListOf<VastCompanionCreative>()
        var event = parser.suspendNext()
        // The loop ends at the first end tag it meets, so readCompanionAd must return with the
        // parser on the Companion's own end tag, or that tag would stop collection early.
        while (event != XmlPullParser.END_TAG) {
            // Only Companion elements are read; other events are passed over without skipping
            if (parser.name == VastCompanionCreative.Elements.Companion.elementName) {
                companions.add(readCompanionAd(parser))
            }
            event = parser.suspendNext()
        }

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastCompanionAds.Elements.CompanionAds.elementName)
        // Companions keep document order, and an element with no Companion children gets an empty
        // array.
        companionAds.companions = companions.toTypedArray()

        return companionAds
    }

    private suspend fun readExtension(parser: XmlPullParser): VastExtension {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastExtension.Elements.Extension.elementName)
        val extension = VastExtension(parser.getAttributeList())
        var event = parser.suspendNext()
        while (event != XmlPullParser.END_TAG) {
            when (parser.name) {
                VastExtension.Elements.CreativeParameters.elementName -> {
                    // If a second CreativeParameters element appears, its array replaces the
                    // earlier one rather than adding to it.
                    extension.creativeParameters = readCreativeParameters(parser).toTypedArray()
                }
                // Events without a name (e.g. text) are not skipped
                null -> {}
                else -> parser.skip()
            }
            event = parser.suspendNext()
        }

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastExtension.Elements.Extension.elementName)

        return extension
    }

    /*
     * Parses VAST icon markup from an XmlPullParser in suspending steps. readIcon requires the parser
     * on an Icon start tag and reads its attributes. It then advances event by event, sending each
     * child tag by name to its own reader, and hands IconClicks to readIconClicks. Both readers loop
     * until the next event is an end tag, then require it to be their own closing tag. So every child
     * reader must return with the parser on that child's end tag.
     */
    // Readers for the icon element and the icon clicks element, which walk their child tags and collect values.

    private suspend fun readIcon(parser: XmlPullParser): VastIcon {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastIcon.Elements.Icon.elementName)
        val icon = VastIcon(getAttributeList(parser))

        // Repeatable children build up in lists and are copied into arrays only after the closing
        // tag is confirmed.
        val viewTracking = ArrayList<String>()
        val iFrameResources = ArrayList<String>()
        val htmlResources = ArrayList<String>()
        val staticResources = ArrayList<VastStaticResource>()

        var ev = parser.suspendNext()
        while (ev != XmlPullParser.END_TAG) {
            // Events without a tag name, such as text or whitespace, match no branch and are
            // skipped by the next advance.
            when (parser.name) {
                VastStaticResource.Elements.StaticResource.elementName -> staticResources.add(readStaticResource(parser))
                VastIcon.Elements.IFrameResource.elementName -> iFrameResources.add(readTextConsumingParentTag(VastIcon.Elements.IFrameResource.elementName, parser))
                VastIcon.Elements.HtmlResource.elementName -> htmlResources.add(readTextConsumingParentTag(VastIcon.Elements.HtmlResource.elementName, parser))
                // Only one IconClicks is kept: a later one replaces an earlier one.
                VastIconClicks.Elements.IconClicks.elementName -> icon.iconClicks = readIconClicks(parser)
                VastIcon.Elements.IconViewTracking.elementName -> viewTracking.add(readTextConsumingParentTag(VastIcon.Elements.IconViewTracking.elementName, parser))
            }
            ev = parser.suspendNext()
        }
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastIcon.Elements.Icon.elementName)

        // With no matching children, each field still receives an empty array, not null.
        icon.iconViewTracking = viewTracking.toTypedArray()
        icon.htmlResources = htmlResources.toTypedArray()
        icon.iFrameResources = iFrameResources.toTypedArray()
        icon.staticResources = staticResources.toTypedArray()
        return icon
    }

    /**
     * Must be called with the parser on the IconClicks start tag, as readIcon does when that tag
     * name matches.
     */
    private suspend fun readIconClicks(parser: XmlPullParser): VastIconClicks {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastIconClicks.Elements.IconClicks.elementName)
        val iconClicks = VastIconClicks()
        val iconClickTracking = ArrayList<VastIconClickTracking>()
        var ev = parser.suspendNext()
        while (ev != XmlPullParser.END_TAG) {
            when (parser.name) {
                // A repeated IconClickThrough or IconFallbackImages overwrites the earlier value,
                // while all IconClickTracking entries are kept.
                VastIconClicks.Elements.IconClickThrough.elementName -> iconClicks.iconClickThrough = readText(parser)
                VastIconClicks.Elements.IconClickTracking.elementName -> iconClickTracking.add(readIconClickTracking(parser))
                VastIconClicks.Elements.IconFallbackImages.elementName -> iconClicks.iconFallbackImages = readIconFallbackImages(parser).toTypedArray()
            }
            ev = parser.suspendNext()
        }
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastIconClicks.Elements.IconClicks.elementName)
        iconClicks.iconClickTracking = iconClickTracking.toTypedArray()
        return iconClicks
    }


    /*
     * Parses the InLine part of a VAST ad from an XML pull parser into a VastAd, suspending on each
     * parser step. readInlineVastAd starts on the InLine start tag, steps through the events inside
     * it, hands each recognized child element to its own reader, and ends on the matching end tag.
     * Repeatable children are gathered in local lists and written to the ad only after the loop.
     */

    // Reads the children of an InLine element into the given ad; unknown children are skipped.
    suspend fun readInlineVastAd(vastAd: VastAd, parser: XmlPullParser): VastAd {
        // The parser must sit on the InLine start tag when this is called.
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastAd.Elements.InLine.elementName)
        // These four element kinds may repeat, so each occurrence appends to a list instead of
        // overwriting a field.
        val impressions = mutableListOf<VastImpression>()
        val categories = mutableListOf<VastAdCategory>()
        val surveys = mutableListOf<VastSurvey>()
        val errors = mutableListOf<String>()
        var eventType = parser.suspendNext()

        // The loop stops at the first END_TAG event it meets, so each reader must consume its
        // element through its own end tag, or the loop would end early.
        while (eventType != XmlPullParser.END_TAG) {
            // Text and whitespace events have no name, match no branch, and are simply stepped
            // over.
            when (parser.name) {
                // Single-valued children overwrite their field, so a second AdSystem replaces the
                // first.
                VastAdSystem.Elements.AdSystem.elementName -> vastAd.adSystem = readVastAdSystem(parser)
                VastAd.Elements.AdTitle.elementName -> vastAd.adTitle =
                    readTextConsumingParentTag(VastAd.Elements.AdTitle.elementName, parser)
                VastImpression.Elements.Impression.elementName -> impressions.add(readVastImpression(parser))
                VastAd.Elements.AdServingId.elementName -> vastAd.adServingId =
                    readTextConsumingParentTag(VastAd.Elements.AdServingId.elementName, parser)
                VastAdCategory.Elements.Category.elementName -> categories.add(readVastAdCategory(parser))
                VastAd.Elements.Description.elementName -> vastAd.description =
                    readTextConsumingParentTag(VastAd.Elements.Description.elementName, parser)
                VastAdvertiser.Elements.Advertiser.elementName -> vastAd.advertiser = readVastAdvertiser(parser)
                VastPricing.Elements.Pricing.elementName -> vastAd.pricing = readVastPricing(parser)
                VastSurvey.Elements.Survey.elementName -> surveys.add(readVastSurvey(parser))
                VastAd.Elements.Error.elementName -> errors.add(
                    readTextConsumingParentTag(VastAd.Elements.Error.elementName, parser)
                )
                VastAd.Elements.Extensions.elementName -> vastAd.extensions = readExtensions(parser).toTypedArray()
                VastViewableImpression.Elements.ViewableImpression.elementName -> vastAd.viewableImpression = readViewableImpression(parser)
                VastAd.Elements.AdVerifications.elementName -> vastAd.adVerifications = readAdVerifications(parser).toTypedArray()
                VastAd.Elements.Creatives.elementName -> vastAd.creatives = readCreatives(parser).toTypedArray()
                // toInt throws on non-numeric text: "30" gives 30, but "30s" fails the whole
                // parse.
                VastAd.Elements.Expires.elementName -> vastAd.expires =
                    readTextConsumingParentTag(VastAd.Elements.Expires.elementName, parser).toInt()
            }

            eventType = parser.suspendNext()
        }

        // After the loop the parser must be on the InLine end tag.
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastAd.Elements.InLine.elementName)
        // A kind that never appeared becomes an empty array, not null.
        vastAd.impressions = impressions.toTypedArray()
        vastAd.adCategories = categories.toTypedArray()
        vastAd.surveys = surveys.toTypedArray()
        vastAd.errors = errors.toTypedArray()

        return vastAd
    }

    /*
     * Builds a VastLinearCreative model from the Linear element of a VAST XML document by walking an
     * XmlPullParser through suspending helpers. readLinearCreative must start on the Linear start tag.
     * It advances event by event and passes each recognised child element to its own reader;
     * readMediaFiles handles MediaFiles the same way. Each reader must consume its whole element and
     * stop on that element's closing tag, so that the caller's next advance reaches the following
     * sibling.
     */

    private suspend fun readLinearCreative(parser: XmlPullParser): VastLinearCreative {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastLinearCreative.Elements.Linear.elementName)

        // The Linear attributes are read here because the parser is still on the start tag; after
        // the first advance they are no longer available.
        val vastCreative = VastLinearCreative(parser.getAttributeList())

        var event = parser.suspendNext()
        // The first END_TAG this loop sees is expected to be Linear's own close, since child
        // readers consume their own end tags. Text events have a null name, match no branch and
        // are skipped.
        while (event != XmlPullParser.END_TAG) {
            when (parser.name) {
                VastLinearCreative.Elements.Duration.elementName -> {
                    vastCreative.duration =
                        readTextConsumingParentTag(VastLinearCreative.Elements.Duration.elementName, parser).hmsToDouble()
                }
                VastLinearCreative.Elements.MediaFiles.elementName -> {
                    vastCreative.mediaFiles = readMediaFiles(parser)
                }
                VastAdParameters.Elements.AdParameters.elementName -> {
                    vastCreative.adParameters = readAdParameters(parser)
                }
                VastLinearCreative.Elements.TrackingEvents.elementName -> {
                    // The reader returns a collection, and it is copied into the array type the
                    // model stores.
                    vastCreative.trackingEvents = readTrackingEvents(parser).toTypedArray()
                }
                VastLinearCreative.Elements.VideoClicks.elementName -> {
                    vastCreative.clicks = readVideoClicks(parser).toTypedArray()
                }
                VastLinearCreative.Elements.Icons.elementName -> {
                    vastCreative.icons = readIcons(parser).toTypedArray()
                }
            }
            event = parser.suspendNext()
        }

        // Confirms that the loop stopped on Linear's closing tag, so the caller resumes just past
        // this element.
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastLinearCreative.Elements.Linear.elementName)
        return vastCreative
    }

    private suspend fun readMediaFiles(parser: XmlPullParser): VastMediaFiles {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastLinearCreative.Elements.MediaFiles.elementName)

        val vastMediaFiles = VastMediaFiles()
        // MediaFile and InteractiveCreativeFile may repeat, so they are gathered in lists. A
        // Mezzanine or ClosedCaptionFiles element that appears twice simply overwrites the earlier
        // value.
        val mediaFiles = arrayListOf<VastMediaFile>()
        val interactives = arrayListOf<VastInteractiveCreativeFile>()

        var event = parser.suspendNext()
        while (event != XmlPullParser.END_TAG) {
            when (parser.name) {
                VastMediaFile.Elements.MediaFile.elementName -> {
                    mediaFiles.add(readMediaFile(parser))
                }
                VastMezzanineFile.Elements.Mezzanine.elementName -> {
                    vastMediaFiles.mezzanine = readMezzanineFile(parser)
                }
                VastInteractiveCreativeFile.Elements.InteractiveCreativeFile.elementName -> {
                    interactives.add(readInteractiveCreativeFile(parser))
                }
                VastMediaFiles.Elements.ClosedCaptionFiles.elementName -> {
                    vastMediaFiles.closedCaptionFiles = readClosedCaptionFiles(parser).toTypedArray()
                }
            }
            event = parser.suspendNext()
        }

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastLinearCreative.Elements.MediaFiles.elementName)

        // The arrays are set even when nothing was found, so an empty MediaFiles element gives
        // zero-length arrays.
        vastMediaFiles.mediaFiles = mediaFiles.toTypedArray()
        vastMediaFiles.interactiveCreativeFiles = interactives.toTypedArray()
        return vastMediaFiles
    }


    /*
     * Builds VAST NonLinearAds models by moving one XmlPullParser forward event by event.
     * readNonLinearCreatives reads the NonLinearAds wrapper and hands each NonLinear child to
     * readNonLinearCreative, which passes resources, ad parameters and click data to other readers.
     * Each reader starts on its element's start tag and must finish on the matching end tag, since
     * they all share the one parser position.
     */
    // Reads one NonLinear element with its resources, ad parameters and click data.
    internal suspend fun readNonLinearCreative(parser: XmlPullParser): VastNonLinear {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastNonLinear.Elements.NonLinear.elementName)
        // Attributes are read now because an XmlPullParser exposes them only while it sits on the
        // start tag.
        val map = parser.getAttributeList()
        val vastNonLinear = VastNonLinear(map)
        // When the element has no children of a given kind, its list stays empty and becomes an
        // empty array, not null.
        val staticResources = ArrayList<VastStaticResource>()
        val iFrameResources = ArrayList<String>()
        val htmlResources = ArrayList<String>()

        var event = parser.suspendNext()
        // Text and other non-tag events have a null name and match no branch. The first END_TAG
        // ends the loop, so each child reader must leave the parser on its own child's end tag.
        while (true) {
            if (event == XmlPullParser.END_TAG) {
                break
            }

            val tagName = parser.name

            if (tagName == VastStaticResource.Elements.StaticResource.elementName) {
                staticResources.add(readStaticResource(parser))

            } else if (tagName == VastNonLinear.Elements.IFrameResource.elementName) {
                iFrameResources.add(readTextConsumingParentTag(VastNonLinear.Elements.IFrameResource.elementName, parser))

            } else if (tagName == VastNonLinear.Elements.HtmlResource.elementName) {
                htmlResources.add(readTextConsumingParentTag(VastNonLinear.Elements.HtmlResource.elementName, parser))

            } else if (tagName == VastAdParameters.Elements.AdParameters.elementName) {
                // Single-valued children are assigned directly, so a repeat overwrites the earlier
                // value; with two AdParameters elements, only the second is kept.
                vastNonLinear.adParameters = readAdParameters(parser)

            } else if (tagName == VastNonLinear.Elements.NonLinearClickThrough.elementName) {
                vastNonLinear.nonLinearClickThrough =
                    readTextConsumingParentTag(VastNonLinear.Elements.NonLinearClickThrough.elementName, parser)

            } else if (tagName == VastNonLinearClickTracking.Elements.NonLinearClickTracking.elementName) {
                vastNonLinear.nonLinearClickTracking = readNonLinearClickTracking(parser)
            }
            event = parser.suspendNext()
        }

        // Confirms that the END_TAG which stopped the loop is the NonLinear closing tag and not
        // one left by a child.
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastNonLinear.Elements.NonLinear.elementName)

        vastNonLinear.staticResources = staticResources.toTypedArray()
        vastNonLinear.htmlResources = htmlResources.toTypedArray()
        vastNonLinear.iFrameResources = iFrameResources.toTypedArray()

        return vastNonLinear
    }

    // Reads a NonLinearAds element with its NonLinear children and tracking events.
    internal suspend fun readNonLinearCreatives(parser: XmlPullParser): VastNonLinearAdsCreative {

        parser.suspendRequire(XmlPullParser.START_TAG, null, VastCreative.Elements.NonLinearAds.elementName)

        val nonLinearAdsCreative = VastNonLinearAdsCreative()
        val nonLinearList = ArrayList<VastNonLinear>()

        // The loop has the same shape as in readNonLinearCreative, so the next END_TAG after the
        // NonLinear children should close NonLinearAds.
        var event = parser.suspendNext()
        while (true) {
            if (event == XmlPullParser.END_TAG) {
                break
            }

            val tagName = parser.name
            if (tagName == VastNonLinear.Elements.NonLinear.elementName) {
                nonLinearList.add(readNonLinearCreative(parser))

            } else if (tagName == VastNonLinearAdsCreative.Elements.TrackingEvents.elementName) {
                // A later TrackingEvents element replaces an earlier one instead of merging with
                // it.
                nonLinearAdsCreative.trackingEvents = readTrackingEvents(parser).toTypedArray()
            }
            event = parser.suspendNext()
        }

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastCreative.Elements.NonLinearAds.elementName)

        // NonLinear entries stay in document order; if there are none, the array is empty.
        nonLinearAdsCreative.nonLinear = nonLinearList.toTypedArray()
        return nonLinearAdsCreative
    }

    /*
     * Turns a VAST XML document into a Vast model by walking it with a pull parser whose calls
     * suspend. The root's attributes build the Vast, then its children are read in order: Ad elements
     * go through readAd, and Error elements add their text as URLs. The ads then pass through unwrap
     * with the caller's count before being stored on the Vast with the error URLs.
     */

    /**
     * Expects the parser on the opening Vast tag; I/O failures become InvalidXmlDocument and
     * pull-parser failures become InvalidVastDocument.
     */
    private suspend fun readVast(parser: XmlPullParser, count: Int): Vast {

        try {
            parser.suspendRequire(XmlPullParser.START_TAG, null, Vast.Elements.Vast.elementName)

            val attributes = getAttributeList(parser)
            val vast = Vast(attributes)

            var errorURLs = ArrayList<String>()
            var ads = ArrayList<VastAd>()
            var event = parser.suspendNext()

            // Events that are neither Ad nor Error, such as text between tags, match no branch and
            // are skipped.
            while (event != XmlPullParser.END_TAG) {
                when (parser.name) {
                    VastAd.Elements.Ad.elementName -> {
                        // An Ad after any Error, or an Error after any Ad, rejects the whole
                        // document.
                        if (errorURLs.size != 0) {
                            println("$$$ <Error> or <Ad> may be provided but not both")
                            throw VastError.InvalidVastDocument.exception
                        }
                        ads.add(readAd(parser))
                    }
                    Vast.Elements.Error.elementName -> {
                        if (ads.size != 0) {
                            println("$$$ <Error> or <Ad> may be provided but not both")
                            throw VastError.InvalidVastDocument.exception
                        }
                        errorURLs.add(parser.readText())
                    }
                }

                event = parser.suspendNext()
            }

            // The loop ends on the first end tag, and it must be the closing Vast tag.
            parser.suspendRequire(XmlPullParser.END_TAG, null, Vast.Elements.Vast.elementName)

            // Falls back to the ads as read if unwrapping fails
            val unWrappedAds = try {
                unwrap(ads, count).toMutableList()
            } catch (e: Exception) {
                ads
            }

            // Both arrays are set only after the closing tag has been confirmed.
            vast.ads = unWrappedAds.toTypedArray()
            vast.errors = errorURLs.toTypedArray()

            return vast
        } catch (e: IOException) {
            throw VastError.InvalidXmlDocument.exception
        } catch (e: XmlPullParserException) {
            throw VastError.InvalidVastDocument.exception
        }
    }

    /*
     * Reads VAST Creative and ViewableImpression elements from an XmlPullParser into model objects.
     * Each reader first checks that the parser stands on the element's start tag and builds the model
     * from that tag's attributes. It then steps through the children until an end tag, choosing what
     * to do by child name. Creative children go to separate reader methods, while the viewability
     * children are gathered as text. Each reader ends by checking that it stands on its own end tag,
     * so the caller finds the parser left there.
     */

    internal suspend fun readVastCreative(parser: XmlPullParser) : VastCreative {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastCreative.Elements.Creative.elementName)
        val creative = VastCreative(parser.getAttributeList())
        var event = parser.suspendNext()
        // The loop stops at the first END_TAG that suspendNext reaches, so each child reader must
        // leave the parser on that child's own end tag. The next suspendNext then moves past it to
        // a sibling or to the closing Creative tag.
        while (event != XmlPullParser.END_TAG) {
            val name = parser.name
            // Whitespace text between tags has a null name and matches no branch, so it is stepped
            // over.
            when (name) {
                VastUniversalAdId.Elements.UniversalAdId.elementName -> {creative.universalAdId = readUniversalAdId(parser)}
                VastCreative.Elements.CreativeExtensions.elementName ->  creative.creativeExtensions = readCreativeExtensions(parser).toTypedArray()
                VastLinearCreative.Elements.Linear.elementName -> creative.linear  = readLinearCreative(parser)
                VastCreative.Elements.NonLinearAds.elementName -> creative.nonLinearAds = readNonLinearCreatives(parser)
                VastCompanionAds.Elements.CompanionAds.elementName -> creative.companionAds = readCompanionAds(parser)
            }
            event = parser.suspendNext()
        }
        // Confirms that the END_TAG which ended the loop belongs to Creative and not to some
        // child.
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastCreative.Elements.Creative.elementName)
        return creative
    }

    internal suspend fun readViewableImpression(parser: XmlPullParser) : VastViewableImpression {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastViewableImpression.Elements.ViewableImpression.elementName)

        val viewableImpression = VastViewableImpression(parser.getAttributeList())
        // Repeated Viewable, NotViewable and ViewUndetermined tags are kept in document order. For
        // example, two Viewable tags give a two-element viewable array.
        val viewable = mutableListOf<String>()
        val notViewable = mutableListOf<String>()
        val viewUndetermined = mutableListOf<String>()

        var event = parser.suspendNext()
        while (event != XmlPullParser.END_TAG) {
            when (parser.name) {
                VastViewableImpression.Elements.Viewable.elementName -> {
                    viewable.add(readTextConsumingParentTag(VastViewableImpression.Elements.Viewable.elementName, parser))}
                VastViewableImpression.Elements.NotViewable.elementName -> {
                    notViewable.add(readTextConsumingParentTag(VastViewableImpression.Elements.NotViewable.elementName, parser))}
                VastViewableImpression.Elements.ViewUndetermined.elementName -> {
                    viewUndetermined.add(readTextConsumingParentTag(VastViewableImpression.Elements.ViewUndetermined.elementName, parser))}
            }
            event = parser.suspendNext()
        }
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastViewableImpression.Elements.ViewableImpression.elementName)
        // A kind that never appears becomes an empty array, not null.
        viewableImpression.viewable = viewable.toTypedArray()
        viewableImpression.notViewable = notViewable.toTypedArray()
        viewableImpression.viewUndetermined = viewUndetermined.toTypedArray()
        return viewableImpression
    }

    /*
     * Reads the Wrapper element of a VAST ad from an XmlPullParser and fills the supplied VastAd in
     * place. Parsing starts on the Wrapper start tag and steps through its children. Each known child
     * name goes to a matching reader, and its result is stored on the ad. Impressions and errors are
     * gathered in local lists and written to the ad only after the closing tag has been checked.
     */

    /**
     * Private reader for wrapper VAST Ad
     */
    @Throws(XmlPullParserException::class)
    private suspend fun readWrapperVastAd(vastAd: VastAd, parser: XmlPullParser): VastAd {
        val Wrapper = VastWrapper.Elements.Wrapper.elementName
        suspendRequire(parser, XmlPullParser.START_TAG, null, Wrapper)
        // Attributes must be read now, while the parser still sits on the Wrapper start tag,
        // because the next advance moves it off that tag.
        val wrapper = VastWrapper(getAttributeList(parser))
        var adList: MutableList<VastImpression> = mutableListOf()
        var errorList: MutableList<String> = mutableListOf()

        // The loop ends at the first END_TAG returned here, so the readers called below must
        // consume their whole element for that tag to be the Wrapper's own.
        while (suspendNext(parser) != XmlPullParser.END_TAG) {
            val tagType = parser.name
            // Unknown elements are skipped
            when {
                //VAST ElementName
                tagType == VastImpression.Elements.Impression.elementName ->
                    adList.add(readVastImpression(parser))
                // A repeated single-valued child overwrites the earlier value, so the last one
                // wins, unlike impressions and errors, which accumulate in document order.
                tagType == VastWrapper.Elements.VastAdTagUri.elementName -> wrapper.adTagUri =
                    parser.readText()
                tagType == VastAdSystem.Elements.AdSystem.elementName -> vastAd.adSystem =
                    readVastAdSystem(parser)
                tagType == VastPricing.Elements.Pricing.elementName -> vastAd.pricing =
                    readVastPricing(parser)
                tagType == VastAd.Elements.Error.elementName -> errorList.add(
                    readTextConsumingParentTag(VastAd.Elements.Error.elementName, parser)
                )
                tagType == VastViewableImpression.Elements.ViewableImpression.elementName ->
                    vastAd.viewableImpression = readViewableImpression(parser)
                tagType == VastAd.Elements.AdVerifications.elementName ->
                    vastAd.adVerifications = readAdVerifications(parser).toTypedArray()
                tagType == VastAd.Elements.Extensions.elementName ->
                    vastAd.extensions = readExtensions(parser).toTypedArray()
                tagType == VastAd.Elements.Creatives.elementName ->
                    vastAd.creatives = readCreatives(parser).toTypedArray()
                tagType == VastBlockedAdCategories.Elements.BlockedAdCategories.elementName ->
                    vastAd.blockedAdCategories = readBlockedAdCategories(parser)
            }
        }
        // Checks that the END_TAG that stopped the loop closes Wrapper and not some other element.
        suspendRequire(parser, XmlPullParser.END_TAG, null, Wrapper)

        // This replaces any arrays already on vastAd. With no Impression or Error children, the
        // arrays are empty rather than null.
        vastAd.impressions = adList.toTypedArray()
        vastAd.errors = errorList.toTypedArray()
        vastAd.wrapper = wrapper

        // The same VastAd instance that was passed in is returned.
        return vastAd
    }

    /*
     * Turns VAST XML into a Vast model by streaming it through an XmlPullParser, and resolves wrapper
     * ads against the documents their ad tag URIs point to. parseXml positions a fresh parser at the
     * root, then hands it to readVast, and parseFromXmlParser reuses a caller's parser. readAd walks
     * one Ad element and lets its first InLine or Wrapper child fix the ad's type. unwrap and unwrapAd
     * fold a fetched wrapped ad into the wrapper ad, passing a depth counter that grows by one per
     * level.
     */
    /**
     * Performs streaming parsing for [Vast] XML data.
     */

    /**
     * Asynchronously parses XML data into a Vast model object.
     * @param xml XML data containing a valid VAST document
     */
    override suspend fun parseFromXmlString(xml: String, count: Int): Vast =
        parseXml(xml!!.byteInputStream(),count)


    /**
     * The parser is not namespace aware and decodes the stream as UTF-8; a null stream reaches
     * setInput as a null reader.
     */
    internal suspend fun parseXml(xml: InputStream?, count: Int): Vast {
        val parserFactory = XmlPullParserFactory.newInstance()
        parserFactory.isNamespaceAware = false
        val myParser = parserFactory.newPullParser().apply {
            setInput(xml?.let { InputStreamReader(it, Charsets.UTF_8) })
        }
        // Moves past START_DOCUMENT so readVast starts at the root element.
        myParser.suspendNext()
        return readVast(myParser, count)
    }


    /**
     * count defaults to 0 for a document that is not reached through a wrapper.
     */
    internal suspend fun parseFromXmlParser(parser: XmlPullParser, count: Int = 0): Vast =
        readVast(parser, count)


    internal suspend fun unwrap(ads: List<VastAd>, count: Int): List<VastAd> {
        // The check runs once, before any ad is unwrapped; a count equal to the limit still
        // passes, so with a limit of 5 only count 6 or more throws.
        if (count > config.wrapperLimit) throw VastError.WrapperLimitReached.exception
        return ads.map { ad -> unwrapAd(ad, count) }
    }


    internal suspend fun unwrapAd(ad: VastAd, count: Int): VastAd {
        // Inline ads, and wrappers without a wrapper element or ad tag URI, come back as the same
        // instance, unchanged.
        if (ad.type != VastAd.Type.Wrapper) return ad
        val wrapper = ad.wrapper ?: return ad
        val url = wrapper.adTagUri ?: return ad
        val vast = parseFromContentsOfUrl(url, count + 1)
        // first() throws NoSuchElementException when the fetched document holds no ads.
        val wrapperAd = vast.ads.first()

        wrapperAd.adSystem?.let { ad.adSystem = it }
        // adSystem is replaced whenever the fetched ad has one, but the title only when it is
        // non-empty.
        wrapperAd.adTitle?.takeIf { title -> title.isNotEmpty() }?.let { ad.adTitle = it }

        if (wrapperAd.errors.isNotEmpty()) ad.errors += wrapperAd.errors
        // An Undetermined type in the fetched ad keeps the wrapper's own type.
        if (wrapperAd.type != VastAd.Type.Undetermined) ad.type = wrapperAd.type

        ad.impressions += wrapperAd.impressions

        // Creatives are paired by position; fetched creatives past the wrapper's count are
        // ignored, and the wrapper's extra creatives are left as they are.
        ad.creatives.forEachIndexed { index, creative ->
            if (index < wrapperAd.creatives.size) {
                val wrapperCreative = wrapperAd.creatives[index]
                wrapperCreative.linear?.let { linear ->
                    creative.linear?.let {
                        it.duration = linear.duration
                        it.mediaFiles.mediaFiles += linear.mediaFiles.mediaFiles
                    }
                    creative.linear?.let {
                        it.mediaFiles.interactiveCreativeFiles += linear.mediaFiles.interactiveCreativeFiles
                    }
                    creative.linear?.let {
                        it.trackingEvents += linear.trackingEvents
                    }
                    creative.linear?.let {
                        it.icons += linear.icons
                    }
                    creative.linear?.let {
                        it.clicks += linear.clicks
                    }
                }
                wrapperCreative.companionAds?.let { companionAds ->
                    if (creative.companionAds == null) {
                        creative.companionAds = companionAds
                    } else {
                        creative.companionAds?.let { it.companions += companionAds.companions }
                    }
                }
            }
            ad.creatives[index] = creative
        }

        ad.extensions += wrapperAd.extensions

        return ad
    }

    internal suspend fun readAd(parser: XmlPullParser): VastAd {
        val namespace: String? = null
        val tag = VastAd.Elements.Ad.elementName

        // Event type 2 is START_TAG and 3 is END_TAG, so the parser must stand on an Ad start tag
        // and its attributes seed the model.
        parser.suspendRequire(2, namespace, tag)
        var ad = VastAd(parser.getAttributeList())

        var next = parser.suspendNext()
        // The first END_TAG ends the loop, so readInlineVastAd and readWrapperVastAd must consume
        // their own elements through to their end tags.
        while (next != 3) {
            if (ad.type == VastAd.Type.Undetermined) {
                when (parser.name) {
                    VastAd.Elements.InLine.elementName -> {
                        ad.type = VastAd.Type.Inline
                        ad = readInlineVastAd(ad, parser)
                    }
                    VastWrapper.Elements.Wrapper.elementName -> {
                        ad.type = VastAd.Type.Wrapper
                        ad = readWrapperVastAd(ad, parser)
                    }
                }
            } else {
                // Once the ad type is known, any further element makes the document invalid.
                val name = parser.name
                // Text events such as whitespace have a null name and are skipped; any named
                // element after the type is set throws.
                if (name != null) {
                    throw VastError.InvalidVastDocument.exception
                }
            }
            next = parser.suspendNext()
        }

        // Confirms the end tag that stopped the loop belongs to Ad.
        parser.suspendRequire(3, namespace, tag)
        return ad
    }

    /*
     * Reads pieces of a VAST ad document from an XmlPullParser into model objects, with one reader per
     * element type. Each reader expects the parser to be on its element's start tag and consumes
     * events up to the matching end tag, leaving the parser there. This lets the list readers loop
     * over their children and hand each recognised child to its own reader. All parser movement goes
     * through suspending wrappers of next and require.
     */
    internal suspend fun readAdVerifications(parser: XmlPullParser): List<VastAdVerification> {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastAd.Elements.AdVerifications.elementName)
        val adVerificationList: MutableList<VastAdVerification> = mutableListOf()

        // The loop stops at the first END_TAG it meets, which should be this list's own closing
        // tag because each child reader consumes through its own end tag.
        while (parser.suspendNext() != XmlPullParser.END_TAG) {
            when(parser.name) {
                VastAdVerification.Elements.Verification.elementName -> {
                    adVerificationList.add(readAdVerification(parser))
                }
            }
        }

        // Checks that the loop stopped on the AdVerifications closing tag and not on some other
        // element's end tag.
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastAd.Elements.AdVerifications.elementName)
        return adVerificationList
    }

    @Throws(XmlPullParserException::class)
    internal suspend fun readExtensions(parser: XmlPullParser): List<VastExtension> {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastAd.Elements.Extensions.elementName)
        val extensionList: MutableList<VastExtension> = mutableListOf()

        while (parser.suspendNext() != XmlPullParser.END_TAG) {
            when(parser.name) {
                VastExtension.Elements.Extension.elementName -> {
                    extensionList.add(readExtension(parser))
                }
            }
        }

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastAd.Elements.Extensions.elementName)
        return extensionList
    }

    @Throws(XmlPullParserException::class)
    internal suspend fun readCreativeParameters(parser: XmlPullParser): List<VastCreativeParameter> {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastExtension.Elements.CreativeParameters.elementName)
        val creativeParameterList: MutableList<VastCreativeParameter> = mutableListOf()

        // Unlike the loops above, this one also deals with unexpected children.
        while (parser.suspendNext() != XmlPullParser.END_TAG) {
            when(parser.name) {
                VastCreativeParameter.Elements.CreativeParameter.elementName -> {
                    creativeParameterList.add(readCreativeParameter(parser))
                }
                // Events without a name (such as text) are not skipped
                null -> {
                }
                else -> {
                    // Skipping consumes the whole unknown subtree, so its end tag does not end the
                    // loop early.
                    parser.skip()
                }
            }
        }

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastExtension.Elements.CreativeParameters.elementName)
        return creativeParameterList
    }

    internal suspend fun readCreativeParameter(parser: XmlPullParser): VastCreativeParameter {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastCreativeParameter.Elements.CreativeParameter.elementName)
        // Attributes are read first, while the parser is still on the start tag, because readText
        // moves the parser past it.
        val parameter = VastCreativeParameter(parser.getAttributeList())
        parameter.content = parser.readText()
        // Checks that readText left the parser on this parameter's closing tag.
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastCreativeParameter.Elements.CreativeParameter.elementName)
        return parameter
    }

    /**
     * The element name is passed in, so one reader serves any resource element that has attributes
     * and a text URI.
     */
    internal suspend fun readVastResource(elementName: String, parser: XmlPullParser): VastResource {
        parser.suspendRequire(XmlPullParser.START_TAG, null, elementName)
        val resource = VastResource(parser.getAttributeList())
        resource.uri = parser.readText()
        parser.suspendRequire(XmlPullParser.END_TAG, null, elementName)
        return resource
    }

    /*
     * Turns single VAST XML elements into model objects, with one private suspending reader for each
     * kind of element. Every reader takes the same three steps on a shared XmlPullParser. It requires
     * the element's start tag, builds the model from that tag's attributes and text content, then
     * requires the matching end tag. The caller must place the parser on the element's start tag
     * first, and each reader ends with the parser on that element's end tag, so sibling elements can
     * be read one after another.
     */
    // Reads the verification parameters, blocked ad categories, ad system, impression,
    // ad category and advertiser elements of a VAST document.
    @Suppress("NestedBlockDepth")

    /**
     * Unlike the other readers, this one builds its model without an attribute list and stores the
     * element's text in data.
     */
    private suspend fun readVerificationParameters(parser: XmlPullParser): VastAdVerificationParameters {
        // Stops before any text is consumed if the parser is not on this element's start tag.
        parser.suspendRequire(
            XmlPullParser.START_TAG, null,
            VastAdVerificationParameters.Elements.VerificationParameters.elementName
        )

        val creative = VastAdVerificationParameters().apply {
            data = readText(parser)
        }

        // Checks that readText left the parser on this element's closing tag; if the parser is
        // anywhere else, this check rejects the element.
        parser.suspendRequire(
            XmlPullParser.END_TAG, null,
            VastAdVerificationParameters.Elements.VerificationParameters.elementName
        )

        return creative
    }

    private suspend fun readBlockedAdCategories(parser: XmlPullParser): VastBlockedAdCategories {
        parser.suspendRequire(
            XmlPullParser.START_TAG, null,
            VastBlockedAdCategories.Elements.BlockedAdCategories.elementName
        )

        // The attribute list is read while the parser is still on the start tag, because
        // XmlPullParser only exposes attributes at START_TAG, and readText moves the parser past
        // it.
        val creative = VastBlockedAdCategories(parser.getAttributeList()).apply {
            content = readText(parser)
        }

        parser.suspendRequire(
            XmlPullParser.END_TAG, null,
            VastBlockedAdCategories.Elements.BlockedAdCategories.elementName
        )

        return creative
    }

    private suspend fun readVastAdSystem(parser: XmlPullParser): VastAdSystem {
        parser.suspendRequire(
            XmlPullParser.START_TAG, null,
            VastAdSystem.Elements.AdSystem.elementName
        )

        // Same order as the other readers: attributes are read first, then the text becomes
        // system.
        val adSystem = VastAdSystem(parser.getAttributeList()).apply {
            system = readText(parser)
        }

        parser.suspendRequire(
            XmlPullParser.END_TAG, null,
            VastAdSystem.Elements.AdSystem.elementName
        )

        return adSystem
    }

    private suspend fun readVastImpression(parser: XmlPullParser): VastImpression {
        parser.suspendRequire(
            XmlPullParser.START_TAG, null,
            VastImpression.Elements.Impression.elementName
        )

        // The impression's text content is stored as its url.
        val impression = VastImpression(parser.getAttributeList()).apply {
            url = readText(parser)
        }

        parser.suspendRequire(
            XmlPullParser.END_TAG, null,
            VastImpression.Elements.Impression.elementName
        )

        return impression
    }

    private suspend fun readVastAdCategory(parser: XmlPullParser): VastAdCategory {
        parser.suspendRequire(
            XmlPullParser.START_TAG, null,
            VastAdCategory.Elements.Category.elementName
        )

        val category = VastAdCategory(parser.getAttributeList()).apply {
            // this. makes the assignment go to the VastAdCategory property, since the local val
            // being initialised is also named category.
            this.category = readText(parser)
        }

        parser.suspendRequire(
            XmlPullParser.END_TAG, null,
            VastAdCategory.Elements.Category.elementName
        )

        return category
    }

    private suspend fun readVastAdvertiser(parser: XmlPullParser): VastAdvertiser {
        parser.suspendRequire(
            XmlPullParser.START_TAG, null,
            VastAdvertiser.Elements.Advertiser.elementName
        )

        val advertiser = VastAdvertiser(parser.getAttributeList()).apply {
            // As in readVastAdCategory, this. picks the model's advertiser property rather than
            // the local val with the same name.
            this.advertiser = readText(parser)
        }

        parser.suspendRequire(
            XmlPullParser.END_TAG, null,
            VastAdvertiser.Elements.Advertiser.elementName
        )

        return advertiser
    }

    /*
     * Parses parts of a VAST ad document from an XmlPullParser into model objects, using suspending
     * pull steps. Each reader expects the parser to sit on its element's start tag. It builds the
     * model from that tag's attributes, fills one field from the element's text, then requires the
     * matching end tag. That leaves the parser on the closing tag for the caller. readCreatives walks
     * the children of <Creatives> and hands each <Creative> to readVastCreative.
     */

    // Read a <Pricing> element and its numeric value
    private suspend fun readVastPricing(parser: XmlPullParser): VastPricing {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastPricing.Elements.Pricing.elementName)

        // Attributes are read here because XmlPullParser only exposes them while it is positioned
        // on the start tag; once readText advances, they are gone.
        val pricing = VastPricing(parser.attributeList)

        val value = parser.readText()

        pricing.pricing = value.toDouble()

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastPricing.Elements.Pricing.elementName)

        return pricing
    }

    // Read a <Survey> element and its text
    private suspend fun readVastSurvey(parser: XmlPullParser): VastSurvey {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastSurvey.Elements.Survey.elementName)

        val survey = VastSurvey(parser.attributeList)

        survey.survey = parser.readText()

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastSurvey.Elements.Survey.elementName)

        return survey
    }

    // Read and create list of creatives defined in the <Creatives> section
    private suspend fun readCreatives(parser: XmlPullParser): List<VastCreative> {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastAd.Elements.Creatives.elementName)

        val creatives = mutableListOf<VastCreative>()

         var eventType = parser.suspendNext()
         // The loop ends at the first END_TAG that suspendNext returns, so the check below
         // requires that tag to be </Creatives>.
         while (eventType != XmlPullParser.END_TAG) {
             // Text and whitespace events have a null name, so they never match and are skipped.
             if (parser.name == VastCreative.Elements.Creative.elementName) {
                 creatives.add(readVastCreative(parser))
             }

             eventType = parser.suspendNext()
         }

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastAd.Elements.Creatives.elementName)

        return creatives
    }

    // Parse a <NonLinearClickTracking> element and its URL.
    private suspend fun readNonLinearClickTracking(parser: XmlPullParser): VastNonLinearClickTracking {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastNonLinearClickTracking.Elements.NonLinearClickTracking.elementName)

        val nonLinearClickTracking = VastNonLinearClickTracking(parser.attributeList)
        // The element text is stored as-is as the URL.
        nonLinearClickTracking.url = parser.readText()

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastNonLinearClickTracking.Elements.NonLinearClickTracking.elementName)

        return nonLinearClickTracking
    }

    // Parse a <CompanionClickTracking> element and its URL.
    private suspend fun readCompanionClickTracking(parser: XmlPullParser): VastCompanionClickTracking {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastCompanionClickTracking.Elements.CompanionClickTracking.elementName)

        val companionClickTracking = VastCompanionClickTracking(parser.attributeList)
        companionClickTracking.url = parser.readText()

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastCompanionClickTracking.Elements.CompanionClickTracking.elementName)

        return companionClickTracking
    }


    /*
     * Reads parts of a VAST ad document from an XmlPullParser into model objects: a universal ad id, a
     * list of creative extensions and a list of tracking events. Each reader requires the parser to be
     * on its element's start tag and leaves it on the matching end tag. A list reader can therefore
     * hand the cursor to an item reader and carry on with the next event. All readers suspend and
     * share no state except the parser passed in.
     */
    // Suspending readers for the universal ad id, creative extensions and tracking
    // events, which read each XML element and its children in turn.

    private suspend fun readUniversalAdId(parser: XmlPullParser): VastUniversalAdId {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastUniversalAdId.Elements.UniversalAdId.elementName)

        // Attributes are taken while the parser is still on the start tag, because XmlPullParser
        // only exposes them there and the text read moves it on.
        val attributes = parser.attributeList
        val universalAdId = VastUniversalAdId(attributes)
        val text = parser.readText()
        if (text.isNotEmpty()) {
            universalAdId.uniqueCreativeId = text
        }

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastUniversalAdId.Elements.UniversalAdId.elementName)
        return universalAdId
    }

    private suspend fun readCreativeExtensions(parser: XmlPullParser): List<VastCreativeExtension> {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastCreative.Elements.CreativeExtensions.elementName)

        val creativeExtensions = mutableListOf<VastCreativeExtension>()
        // Each matching child is read up to its own end tag, so the next END_TAG reached at this
        // level is the container's close. Text and whitespace events are passed over, and an empty
        // container yields an empty list.
        var parserChecksField: Int = parser.suspendNext()
        while (parserChecksField != XmlPullParser.END_TAG) {
            if (parser.name == VastCreativeExtension.Elements.CreativeExtension.elementName) {
                creativeExtensions.add(readCreativeExtension(parser))
            }
            parserChecksField = parser.suspendNext()
        }

        // Confirms that the loop stopped on this container's end tag and not on some other
        // element's.
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastCreative.Elements.CreativeExtensions.elementName)
        return creativeExtensions
    }

    private suspend fun readCreativeExtension(parser: XmlPullParser): VastCreativeExtension {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastCreativeExtension.Elements.CreativeExtension.elementName)

        val attributes = parser.attributeList
        val creativeExtension = VastCreativeExtension(attributes)
        // The element's whole text becomes the content, which may be empty.
        creativeExtension.content = parser.readText()

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastCreativeExtension.Elements.CreativeExtension.elementName)
        return creativeExtension
    }

    private suspend fun readTrackingEvents(parser: XmlPullParser): List<VastTrackingEvent> {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastLinearCreative.Elements.TrackingEvents.elementName)

        val trackingEvents = mutableListOf<VastTrackingEvent>()
        // This is the same walk as in readCreativeExtensions. For example, two Tracking children
        // give two events in document order, and the loop ends on the TrackingEvents end tag.
        var parserChecksField: Int = parser.suspendNext()
        while (parserChecksField != XmlPullParser.END_TAG) {
            if (parser.name == VastTrackingEvent.Elements.Tracking.elementName) {
                trackingEvents.add(readTrackingEvent(parser))
            }
            parserChecksField = parser.suspendNext()
        }

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastLinearCreative.Elements.TrackingEvents.elementName)
        return trackingEvents
    }

    private suspend fun readTrackingEvent(parser: XmlPullParser): VastTrackingEvent {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastTrackingEvent.Elements.Tracking.elementName)

        val attributes = parser.attributeList
        val trackingEvent = VastTrackingEvent(attributes)
        trackingEvent.url = parser.readText()

        // Checks that the parser sits on the Tracking end tag, which readTrackingEvents needs
        // before its next suspendNext.
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastTrackingEvent.Elements.Tracking.elementName)
        return trackingEvent
    }

    /*
     * Turns VAST XML read through an XmlPullParser into linear-creative models. Each reader first
     * requires the parser to sit on its element's start tag, builds a model from that tag's
     * attributes, reads text or child elements, and then requires the matching end tag. Readers nest:
     * a container reader hands the parser to a child reader and carries on after that child's closing
     * tag. All parser moves go through suspending helpers, so these readers must be called from a
     * coroutine.
     */
    /**
     * Implements VastParser on top of the XmlPullParser streaming API.
     */

    /**
     * Parse the <AdParameters>.
     */
    private suspend fun readAdParameters(parser: XmlPullParser): VastAdParameters {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastAdParameters.Elements.AdParameters.elementName)
        // XmlPullParser exposes attributes only while positioned on a START_TAG, so they are
        // captured before the text is read.
        val vastAdParameters = VastAdParameters(parser.getAttributeList())
        vastAdParameters.content = parser.readText()
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastAdParameters.Elements.AdParameters.elementName)
        return vastAdParameters
    }

    /**
     * Parse the <VideoClicks>.
     */
    private suspend fun readVideoClicks(parser: XmlPullParser): List<VastVideoClick> {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastLinearCreative.Elements.VideoClicks.elementName)
        val videoClicks = mutableListOf<VastVideoClick>()
        var eventType = parser.suspendNext()
        // The loop stops at the first END_TAG it meets. Each readClick ends on its own closing
        // tag, and the following suspendNext moves past it, so in the expected layout this END_TAG
        // is the closing VideoClicks tag checked below.
        while (eventType != XmlPullParser.END_TAG) {
            // Text and whitespace events have no name, so they match no branch and are passed
            // over.
            when (parser.name) {
                // The element name is passed along with the type so that readClick can check both
                // the opening and closing tags of that click.
                VastVideoClick.Elements.ClickThrough.elementName -> videoClicks.add(readClick(VastVideoClick.Elements.ClickThrough.elementName, VastVideoClick.Type.ClickThrough, parser))
                VastVideoClick.Elements.ClickTracking.elementName -> videoClicks.add(readClick(VastVideoClick.Elements.ClickTracking.elementName, VastVideoClick.Type.ClickTracking, parser))
                VastVideoClick.Elements.CustomClick.elementName -> videoClicks.add(readClick(VastVideoClick.Elements.CustomClick.elementName, VastVideoClick.Type.CustomClick, parser))
            }
            eventType = parser.suspendNext()
        }
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastLinearCreative.Elements.VideoClicks.elementName)
        return videoClicks
    }

    /**
     * Parse a single click.
     */
    private suspend fun readClick(element: String, type: VastVideoClick.Type, parser: XmlPullParser): VastVideoClick {
        parser.suspendRequire(XmlPullParser.START_TAG, null, element)

        val click = VastVideoClick(type, parser.getAttributeList())
        // The element's text content becomes the click URL.
        click.url = parser.readText()

        parser.suspendRequire(XmlPullParser.END_TAG, null, element)
        return click
    }

    /**
     * Parse the <Icons> element.
     */
    private suspend fun readIcons(parser: XmlPullParser): List<VastIcon> {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastLinearCreative.Elements.Icons.elementName)
        val iconList = mutableListOf<VastIcon>()
        var eventType = parser.suspendNext()
        while (eventType != XmlPullParser.END_TAG) {
            // Only Icon children are collected, each parsed by readIcon; otherwise the loop
            // follows the same END_TAG rule as readVideoClicks.
            when (parser.name) {
                VastIcon.Elements.Icon.elementName -> iconList.add(readIcon(parser))
            }
            eventType = parser.suspendNext()
        }
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastLinearCreative.Elements.Icons.elementName)
        return iconList
    }


    /*
     * Reads parts of a VAST document from an XmlPullParser, suspending at each parser step. Each
     * reader first requires its expected start tag and builds a model from that tag's attributes. It
     * then fills the model from child text or child elements and finally requires the matching end
     * tag, leaving the parser on that end tag for the caller's next step. The fallback image list
     * reader delegates each image to readIconFallbackImage, which in turn uses readStaticResource for
     * its nested resource.
     */
    // Suspend functions that read the icon click tracking, icon fallback images, static resources
    // and media files of a VAST document.
    private suspend fun readIconFallbackImages(parser: XmlPullParser): List<VastIconFallbackImage> {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastIconClicks.Elements.IconFallbackImages.elementName)
        val vastIconFallbackImages = mutableListOf<VastIconFallbackImage>()

        var eventType = parser.suspendNext()
        // Each child reader returns with the parser on its own end tag, and the suspendNext call
        // below moves past it, so the END_TAG that stops this loop belongs to IconFallbackImages
        // itself.
        while (eventType != XmlPullParser.END_TAG) {
            // Text and whitespace events have a null name, so they match nothing here and are
            // skipped.
            when (parser.name) {
                VastIconFallbackImage.Elements.IconClickFallbackImage.elementName -> vastIconFallbackImages.add(
                    readIconFallbackImage(parser)
                )
            }
            eventType = parser.suspendNext()
        }

        // Checks that the loop stopped on the IconFallbackImages end tag rather than some other
        // element's end tag.
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastIconClicks.Elements.IconFallbackImages.elementName)
        return vastIconFallbackImages
    }

    private suspend fun readIconFallbackImage(parser: XmlPullParser): VastIconFallbackImage {
        val iconClickFallbackImage = VastIconFallbackImage.Elements.IconClickFallbackImage
        parser.suspendRequire(XmlPullParser.START_TAG, null, iconClickFallbackImage.elementName)
        // Attributes must be read now, while the parser is still on the start tag.
        val vastIconFallbackImage = VastIconFallbackImage(getAttributeList(parser))

        var eventType = parser.suspendNext()
        while (eventType != XmlPullParser.END_TAG) {
            val name = parser.name
            if (name == VastIconFallbackImage.Elements.AltText.elementName) {
                // Passing the AltText name lets the helper consume through that end tag, so the
                // next suspendNext moves on to a sibling.
                vastIconFallbackImage.altText =
                    readTextConsumingParentTag(VastIconFallbackImage.Elements.AltText.elementName, parser)
            } else if (name == VastStaticResource.Elements.StaticResource.elementName) {
                // The nested resource reader returns on the StaticResource end tag, keeping this
                // loop's END_TAG check aimed at the parent.
                vastIconFallbackImage.staticResource = readStaticResource(parser)
            }
            eventType = parser.suspendNext()
        }

        // Fails if a child reader left the parser on an end tag other than IconClickFallbackImage.
        parser.suspendRequire(
            XmlPullParser.END_TAG,
            null,
            VastIconFallbackImage.Elements.IconClickFallbackImage.elementName
        )
        return vastIconFallbackImage
    }

    private suspend fun readStaticResource(parser: XmlPullParser): VastStaticResource {
        val staticResource = VastStaticResource.Elements.StaticResource
        parser.suspendRequire(XmlPullParser.START_TAG, null, staticResource.elementName)
        val vastStaticResource = VastStaticResource(getAttributeList(parser))
        // The require below expects readText to leave the parser on the StaticResource end tag.
        vastStaticResource.url = readText(parser)

        parser.suspendRequire(XmlPullParser.END_TAG, null, staticResource.elementName)
        return vastStaticResource
    }

    private suspend fun readMediaFile(parser: XmlPullParser): VastMediaFile {
        val mediaFile = VastMediaFile.Elements.MediaFile
        parser.suspendRequire(XmlPullParser.START_TAG, null, mediaFile.elementName)
        val vastMediaFile = VastMediaFile(getAttributeList(parser))

        // The element's text content is taken as the media file URI.
        vastMediaFile.uri = readText(parser)
        parser.suspendRequire(XmlPullParser.END_TAG, null, mediaFile.elementName)
        return vastMediaFile
    }

    private suspend fun readIconClickTracking(parser: XmlPullParser): VastIconClickTracking {
        val iconClickTracking = VastIconClicks.Elements.IconClickTracking
        parser.suspendRequire(XmlPullParser.START_TAG, null, iconClickTracking.elementName)
        val vastIconClickTracking = VastIconClickTracking(getAttributeList(parser))

        // The tracking URL is the element's text content, and the require below then checks the
        // closing tag.
        vastIconClickTracking.url = readText(parser)
        parser.suspendRequire(XmlPullParser.END_TAG, null, iconClickTracking.elementName)
        return vastIconClickTracking
    }

    /*
     * Parses VAST file elements from an XmlPullParser, suspending at each parser step. Each reader
     * checks the start tag, builds its model from the element's attributes, stores the element text as
     * uri and checks the end tag. The caller must place the parser on the start tag and gets it back
     * on the end tag. readClosedCaptionFiles hands each closed caption child to readClosedCaptionFile.
     */
    // Reads the mezzanine, interactive creative and closed caption file elements of a VAST document.

    private suspend fun readMezzanineFile(parser: XmlPullParser): VastMezzanineFile {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastMezzanineFile.Elements.Mezzanine.elementName)
        val mezzanine = VastMezzanineFile(parser.getAttributeList())
        // The end-tag check below passes only if readText leaves the parser on this element's end
        // tag.
        mezzanine.uri = parser.readText()
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastMezzanineFile.Elements.Mezzanine.elementName)
        return mezzanine
    }

    private suspend fun readInteractiveCreativeFile(parser: XmlPullParser): VastInteractiveCreativeFile {
        // Both checks here use the InteractiveCreativeFile tag name, in the same way as readMezzanineFile.
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastInteractiveCreativeFile.Elements.InteractiveCreativeFile.elementName)
        val interactiveCreative = VastInteractiveCreativeFile(parser.getAttributeList())
        interactiveCreative.uri = parser.readText()
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastInteractiveCreativeFile.Elements.InteractiveCreativeFile.elementName)
        return interactiveCreative
    }

    private suspend fun readClosedCaptionFiles(parser: XmlPullParser): MutableList<VastClosedCaptionFile> {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastMediaFiles.Elements.ClosedCaptionFiles.elementName)

        val closedCaptionFiles = mutableListOf<VastClosedCaptionFile>()

        var event = parser.suspendNext()
        while (true) {
            // The loop stops at the first END_TAG, which is the parent's own end tag once no child
            // is left, so a parent with no children gives an empty list; text events have no name
            // and are passed over.
            if (event == XmlPullParser.END_TAG) break
            if (parser.name == VastClosedCaptionFile.Elements.ClosedCaptionFile.elementName) {
                // The parser comes back on the child's end tag, and the next advance moves past
                // it, so that tag does not stop the loop.
                closedCaptionFiles.add(readClosedCaptionFile(parser))
            }
            event = parser.suspendNext()
        }

        // Makes sure the END_TAG that stopped the loop belongs to ClosedCaptionFiles.
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastMediaFiles.Elements.ClosedCaptionFiles.elementName)

        return closedCaptionFiles
    }

    private suspend fun readClosedCaptionFile(parser: XmlPullParser): VastClosedCaptionFile {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastClosedCaptionFile.Elements.ClosedCaptionFile.elementName)
        val closedCaptionFile = VastClosedCaptionFile(parser.getAttributeList())
        closedCaptionFile.uri = parser.readText()
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastClosedCaptionFile.Elements.ClosedCaptionFile.elementName)
        return closedCaptionFile
    }
}
