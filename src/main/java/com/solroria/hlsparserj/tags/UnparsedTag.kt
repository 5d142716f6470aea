/*
 * One line of an HLS playlist that starts with '#EXT', split into its name, its attribute list
 * (quotes taken off the values) or plain value, and the URI line that follows it, if any.
 * Written back as it was read unless the attributes or the URI were changed.
 */
package com.solroria.hlsparserj.tags

class UnparsedTag(val rawTag: String, uri: String? = null) {

    /** The name without '#', e.g. "EXT-X-STREAM-INF". */
    val tagName: String = rawTag.removePrefix("#").substringBefore(':')

    /** What follows the ':' when it is not an attribute list, e.g. "6.006," for EXTINF. */
    val value: String? = rawTag.substringAfter(':', "").takeIf { it.isNotEmpty() && !isAttributeList(it) }

    private var changed = false

    private val quotedNames: Set<String> = Regex("(?:^|,)\\s*([A-Z0-9-]+)=\"")
        .findAll(rawTag.substringAfter(':', "")).map { it.groupValues[1] }.toSet()

    private fun formatValue(name: String, value: String?): String {
        if (value == null) return ""
        val quote = !value.startsWith("\"") && (name in quotedNames || value.contains(','))
        return if (quote) "\"$value\"" else value
    }

    var attributes: Map<String, String?> = rawTag.substringAfter(':', "").let { if (isAttributeList(it)) parseAttributes(it) else emptyMap() }
        set(value) {
            field = value
            changed = true
        }

    var uri: String? = uri
        set(value) {
            field = value
            changed = true
        }

    internal fun resetChanged() {
        changed = false
    }

    /** An attribute's value, quotes taken off. */
    fun attribute(name: String): String? = attributes[name]?.removeSurrounding("\"")

    override fun toString(): String {
        val line = if (!changed) rawTag else when {
            attributes.isNotEmpty() -> "#$tagName:" + attributes.entries.joinToString(",") { "${it.key}=${formatValue(it.key, it.value)}" }
            value != null -> "#$tagName:$value"
            else -> "#$tagName"
        }
        return if (uri != null) "$line\n$uri" else line
    }

    companion object {
        private val ATTRIBUTE_START = Regex("^[A-Z0-9-]+=")

        fun isAttributeList(text: String) = ATTRIBUTE_START.containsMatchIn(text)

        /** Splits NAME=VALUE pairs on commas outside quotes; quoted values lose their quotes. */
        fun parseAttributes(text: String): Map<String, String?> {
            val result = LinkedHashMap<String, String?>()
            var i = 0
            while (i < text.length) {
                val eq = text.indexOf('=', i)
                if (eq < 0) break
                val name = text.substring(i, eq).trim()
                var j = eq + 1
                val valueText: String
                if (j < text.length && text[j] == '"') {
                    val close = text.indexOf('"', j + 1).let { if (it < 0) text.length else it }
                    valueText = text.substring(j + 1, close)
                    j = close + 1
                } else {
                    val comma = text.indexOf(',', j).let { if (it < 0) text.length else it }
                    valueText = text.substring(j, comma).trim()
                    j = comma
                }
                result[name] = valueText
                i = text.indexOf(',', j).let { if (it < 0) text.length else it + 1 }
            }
            return result
        }
    }
}
