/*
 * Reads pieces of a VAST ad document from an XmlPullParser into model objects, with one reader per
 * element type. Each reader expects the parser to be on its element's start tag and consumes
 * events up to the matching end tag, leaving the parser there. This lets the list readers loop
 * over their children and hand each recognised child to its own reader. All parser movement goes
 * through suspending wrappers of next and require.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.getAttributeList
import com.solroria.videoadvertising.common.readText
import com.solroria.videoadvertising.common.skip
import com.solroria.videoadvertising.common.extensions.suspendNext
import com.solroria.videoadvertising.common.extensions.suspendRequire
import com.solroria.videoadvertising.vast.models.VastAd
import com.solroria.videoadvertising.vast.models.VastAdVerification
import com.solroria.videoadvertising.vast.models.VastCreativeParameter
import com.solroria.videoadvertising.vast.models.VastExtension
import com.solroria.videoadvertising.vast.models.VastResource

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class VastParserAndroid : VastParser {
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
}
