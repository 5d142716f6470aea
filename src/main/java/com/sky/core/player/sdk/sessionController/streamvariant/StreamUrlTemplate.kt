/*
 * Splits a URL containing $name$ placeholders into literal and variable pieces once, at
 * construction, then rebuilds the URL by asking a supplied function for each variable's value. For
 * example, "a/$x$/b" parses into static "a/", variable x and static "/b".
 */
package com.sky.core.player.sdk.sessionController.streamvariant

import kotlin.text.Regex

internal class StreamUrlTemplate(val url: String) {

    private val fragments = parse(url)

    /**
     * Names appear in template order, and a repeated placeholder is listed each time.
     */
    val variableNames = fragments
        .mapNotNull { (it as? VariableFragment)?.varName }

    fun eval(variableValuesProvider: (String) -> String): String {
        return buildString {
            for (fragment in fragments) {
                val str = when (fragment) {
                    is StaticFragment -> fragment.text
                    is VariableFragment -> variableValuesProvider(fragment.varName)
                }
                append(str)
            }
        }
    }

    private sealed class Fragment

    private data class StaticFragment(val text: String) : Fragment()
    private data class VariableFragment(val varName: String) : Fragment()

    private companion object {
        /**
         * A name starts with a letter or underscore followed by word characters, so a lone or
         * unmatched $ stays literal text.
         */
        private val TEMPLATE_VARIABLE_REGEX = Regex("""\$([_a-zA-Z]\w*)\$""")

        private fun parse(url: String): List<Fragment> {
            val fragments = mutableListOf<Fragment>()
            var cursor = 0
            // The cursor marks the end of the previous match, so text before, between and after
            // placeholders becomes static fragments, and adjacent placeholders add no empty
            // fragment.
            for (find in TEMPLATE_VARIABLE_REGEX.findAll(url)) {
                if (cursor < find.range.first) {
                    fragments.add(
                        StaticFragment(url.substring(cursor, find.range.first)),
                    )
                }
                val varName = find.groupValues[1]
                fragments.add(VariableFragment(varName))
                // range.last is inclusive, so adding 1 moves just past the closing $.
                cursor = find.range.last + 1
            }
            if (cursor < url.length) {
                fragments.add(StaticFragment(url.substring(cursor)))
            }
            return fragments
        }
    }
}
