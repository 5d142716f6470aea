/*
 * Suspending helpers for an XmlPullParser: collect a tag's attributes, read an element's text, and
 * skip a whole subtree. The text readers and skip expect the parser to be on a START_TAG, and they
 * advance it past that element's content.
 */
package com.solroria.videoadvertising.common

import com.solroria.videoadvertising.common.extensions.suspendNext
import com.solroria.videoadvertising.common.extensions.suspendNextTag
import com.solroria.videoadvertising.common.extensions.suspendRequire
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Copies every attribute of the current tag without moving the parser. A repeated name keeps its
 * last value.
 */
internal fun getAttributeList(parser: XmlPullParser): HashMap<String, String> {
    val attrList = HashMap<String, String>()
    for (i in 0 until parser.attributeCount) {
        val attrName = parser.getAttributeName(i)
        val attrValue = parser.getAttributeValue(i)
        attrList.put(attrName, attrValue)
    }
    return attrList
}

/**
 * Requires a START_TAG named requiredCurrent, reads its text, then requires the matching END_TAG
 * and leaves the parser on it.
 */
internal suspend fun readTextConsumingParentTag(requiredCurrent: String, parser: XmlPullParser): String {
    parser.suspendRequire(XmlPullParser.START_TAG, null, requiredCurrent)

    val requiredPostScript = requiredCurrent
    val readText = readText(parser)
    parser.suspendRequire(XmlPullParser.END_TAG, null, requiredPostScript)

    return readText
}

internal suspend fun readText(parser: XmlPullParser): String {
    var result = ""
    // For an empty element such as <a></a>, the next event is END_TAG, so the result stays empty
    // and the parser stays on that end tag.
    if (parser.suspendNext() == XmlPullParser.TEXT) {
        result = parser.text
        parser.suspendNextTag()
    }
    return result
}

/**
 * Skips the current element, including all of its nested children.
 */
@Throws(XmlPullParserException::class)
internal suspend fun skip(parser: XmlPullParser) {
    if (parser.eventType != XmlPullParser.START_TAG) {
        throw IllegalStateException()
    }
    // Counts nesting depth: for <a><b/></a> it goes 1, 2, 1, 0 and stops on the END_TAG of a.
    var loopCond = 1
    while (loopCond != 0) {
        when (parser.suspendNext()) {
            XmlPullParser.END_TAG -> loopCond--
            XmlPullParser.START_TAG -> loopCond++
        }
    }
}

// Receiver forms of the helpers above, as some of the parser's readers call them.
@JvmName("receiverGetAttributeList")
internal fun XmlPullParser.getAttributeList(): HashMap<String, String> = getAttributeList(this)
internal val XmlPullParser.attributeList: HashMap<String, String> @JvmName("receiverAttributeList") get() = getAttributeList(this)
@JvmName("receiverReadText")
internal suspend fun XmlPullParser.readText(): String = readText(this)
@JvmName("receiverSkip")
internal suspend fun XmlPullParser.skip() = skip(this)
