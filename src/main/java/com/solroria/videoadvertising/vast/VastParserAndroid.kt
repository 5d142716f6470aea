/*
 * Fetches a VAST document over the network and parses it, and reads one ad verification element
 * from an XML pull parser. parseFromContentsOfUrl gets a stream from networkService using the
 * configured timeout and passes it to parseXml with count. readAdVerification walks a Verification
 * element's children, gathering resources into lists and setting other parts on the model. config
 * and networkService are shared by every caller of this object.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.ParserConfig
import com.solroria.videoadvertising.common.getAttributeList
import com.solroria.videoadvertising.common.extensions.suspendNext
import com.solroria.videoadvertising.common.extensions.suspendRequire
import com.solroria.videoadvertising.common.services.NetworkService
import com.solroria.videoadvertising.vast.constants.VastError
import com.solroria.videoadvertising.vast.models.Vast
import com.solroria.videoadvertising.vast.models.VastAdVerification
import com.solroria.videoadvertising.vast.models.VastAdVerificationParameters
import com.solroria.videoadvertising.vast.models.VastResource
import org.xmlpull.v1.XmlPullParser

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


}
