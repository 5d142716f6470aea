/*
 * Stand-in for the small XML helper library (package util.xml) that the player addons' VAST/VMAP
 * and TTML parsers are written against; no registry serves it. Built from the callers: an element
 * read from a string, its tag name as written (prefix included, e.g. "vmap:AdBreak"), attributes,
 * child elements by tag name and text content. Parsing is done with the platform's DOM parser.
 */
package util.xml

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xml.sax.InputSource

class Xml private constructor(private val element: Element) {

    /** Parses [text] and wraps its root element; throws if the text is not well-formed XML. */
    constructor(text: String) : this(parse(text))

    /** The tag name as written, with its namespace prefix. */
    val name: String
        get() = element.tagName

    /** The text of this element and all its descendants (CDATA included). */
    val text: String
        get() = element.textContent.orEmpty()

    /** Null when the attribute is absent. */
    fun attribute(name: String): String? =
        if (element.hasAttribute(name)) element.getAttribute(name) else null

    /** The first child element with this tag name, or null. */
    fun child(name: String): Xml? = children(name).firstOrNull()

    /** The child elements with this tag name, in document order. */
    fun children(name: String): List<Xml> {
        val nodes = element.childNodes
        return (0 until nodes.length)
            .map { nodes.item(it) }
            .filter { it.nodeType == Node.ELEMENT_NODE && (it as Element).tagName == name }
            .map { Xml(it as Element) }
    }

    /** The text of the first child element with this tag name, or null. */
    fun childText(name: String): String? = child(name)?.text

    override fun toString(): String = "<$name>"

    private companion object {
        fun parse(text: String): Element {
            val factory = DocumentBuilderFactory.newInstance().apply {
                isNamespaceAware = false
                isCoalescing = true
                setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
            }
            return factory.newDocumentBuilder().parse(InputSource(StringReader(text.trim()))).documentElement
        }
    }
}
