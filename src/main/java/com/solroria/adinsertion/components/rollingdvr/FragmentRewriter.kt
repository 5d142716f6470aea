/*
 * Rebuilds a playlist line from its regex capture groups, taking chosen groups from a reference
 * line and the rest from the line being rewritten. The constructor matches the reference line once
 * and throws on a mismatch when indices are given, so rewrite can reuse that line's groups.
 */
package com.solroria.adinsertion.components.rollingdvr

import java.util.regex.Pattern

import timber.log.Timber

class FragmentRewriter @Throws(RollingDVRException::class) constructor(
    private val newLine: String,
    private val regexString: String,
    private val indices: List<Int>?
) {
    private val pattern = Pattern.compile(regexString)
    private val matcher = pattern.matcher(newLine)

    init {
        // Make sure the regexString given and the newline given match
        if ((indices != null) && !matcher.matches()) {
            throw RollingDVRException(FragmentSchemaErrors.REGEX_MISMATCH_ERROR.error)
        }
    }

    companion object {
        fun regexMatches(newLine: String, regexString: String): Boolean =
            Pattern.compile(regexString).matcher(newLine).matches()
    }

    fun rewrite(oldLine: String): String {
        val matcher = pattern.matcher(oldLine)
        if (indices == null) {
            // No need to rewrite
            return oldLine
        }
        if (!matcher.matches()) {
            Timber.v("Unable to rewrite inputted line. Inputted line == %s", oldLine)
            return oldLine
        }

        var time = 0
        val stringBuilder = StringBuilder()
        for (i in 1..matcher.groupCount()) {
            // Check to see if the field is to be altered
            if (time < indices.size && i == indices[time] + 1) {
                stringBuilder.append(this.matcher.group(i))
                time++
            } else {
                // Field does not need adjustment
                stringBuilder.append(matcher.group(i))
            }
        }
        return stringBuilder.toString()
    }
}
