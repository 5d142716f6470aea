/*
 * Rewrites one comma-separated master playlist line by appending a suffix to the quoted name in
 * each part that sets CLOSED-CAPTIONS, SUBTITLES or GROUP-ID, while all other parts pass through
 * unchanged.
 */
package com.solroria.adinsertion.exoplayer.multicdn

import java.util.regex.Pattern

class CdnSourceCCLang {

    /**
     * Rejoins parts with commas and always ends with a newline, so
     * `TYPE=SUBTITLES,GROUP-ID="subs"` with suffix "_2" becomes `TYPE=SUBTITLES,GROUP-ID="subs_2"`
     * followed by a newline.
     */
    fun parseFromMaster(line: String, groupNumAppend: String): String {
        val outputLine = StringBuilder()
        val splitLine = line.split(",").toMutableList()
        for (i in splitLine.indices) {
            if (splitLine[i].contains("CLOSED-CAPTIONS=") || splitLine[i].contains("SUBTITLES=") || splitLine[i].contains(
                    "GROUP-ID="
                )
            ) {
                // Any quoted name matches. A part without one, such as CLOSED-CAPTIONS=NONE, is
                // kept unchanged.
                val m = Pattern.compile("(\")([^\"]+)(\")").matcher(splitLine[i])
                if (m.find()) {
                    val ccGroup = m.group(2) + groupNumAppend
                    if (i == splitLine.size - 1) {
                        // replace changes every occurrence of the name in the part, including any
                        // outside the quotes.
                        outputLine.append(splitLine[i].replace(m.group(2), ccGroup) + "\n")
                    } else {
                        outputLine.append(splitLine[i].replace(m.group(2), ccGroup) + ",")
                    }
                } else if (i == splitLine.size - 1) {
                    outputLine.append(splitLine[i] + "\n")
                } else {
                    outputLine.append(splitLine[i] + ",")
                }
            } else {
                if (i == splitLine.size - 1) {
                    outputLine.append(splitLine[i] + "\n")
                } else {
                    outputLine.append(splitLine[i] + ",")
                }
            }
        }
        return outputLine.toString()
    }
}
