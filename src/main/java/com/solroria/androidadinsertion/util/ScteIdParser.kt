/*
 * Pulls identifiers out of tag text and SCTE-35 splice data. Regex helpers read attribute values,
 * text after a CAID marker, and embedded JSON from strings. getCorrectDescriptor picks one
 * descriptor from a splice section by segmentation type. extractUpidData turns a segmentation
 * descriptor's UPID entries into a ScteIds pair of CAID and asset ID. Gson parses Base64-decoded
 * or embedded JSON into model classes.
 */
package com.solroria.androidadinsertion.util

import android.annotation.SuppressLint
import android.util.Base64
import com.google.android.gms.common.util.Hex
import com.google.gson.Gson
import com.solroria.androidadinsertion.model.CAID
import com.solroria.androidadinsertion.model.LegacyCaid
import com.solroria.androidadinsertion.model.UpidMPU
import com.solroria.scte35.SpliceDescriptor
import com.solroria.scte35.SpliceInfoSection
import com.solroria.scte35.UPID
import com.solroria.scte35.firstDescriptor
import java.nio.charset.StandardCharsets
import java.util.regex.Matcher
import java.util.regex.Pattern

class ScteIdParser {
    companion object {
        /**
         * Matches the quoted value after ID= when a comma or colon comes before it, leaving out
         * the quotes; the lazy match stops at the first closing quote.
         */
        var ID_REGEX = "(?<=,ID=\"|:ID=\").*?(?=\")"
            private set
        /**
         * Matches a brace-delimited block with braces nested at most three levels deep, counting
         * the outer pair.
         */
        var JSON_REGEX = "\\{(?:[^{}]|(\\{(?:[^{}]|(\\{[^{}]*\\}))*\\}))*\\}"
            private set
        /**
         * Matches the unquoted value after TYPE= up to the next comma or the end of the input.
         */
        var TYPE_REGEX = "(?<=,TYPE=|:TYPE=).*?(?=,|$)"
            private set

        /**
         * Returns the first match of the pattern in the tag, or an empty string when nothing
         * matches.
         */
        fun findTagProperty(tag: String, patternMatcher: String): String {
            return Regex(patternMatcher).find(tag)?.value ?: ""
        }

        fun extractCaid(tag: String): String? {
            val patternStr = ".*?" + "(CAID)"
            // Finds the first CAID in any letter case; DOTALL lets the lazy prefix span line
            // breaks.
            val p: Pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE or Pattern.DOTALL)
            val m: Matcher = p.matcher(tag)
            if (m.find()) {
                // Skip past "CAID" and the following separator character
                if (m.start(1) + 5 > tag.length) return null
                // Example: in "X-CAID=abc" group 1 starts at 2, so the text from index 7, "abc",
                // is returned; if only one character follows CAID, the result is an empty string.
                return tag.substring(m.start(1) + 5)
            }
            return null
        }

        fun decodeCaid(caidString: String): CAID {
            // Base64 decoding throws on malformed input, and the decoded text must be JSON that
            // Gson can map to LegacyCaid.
            val jsonString = String(Base64.decode(caidString, Base64.DEFAULT), Charsets.UTF_8)
            val legacyCaid = Gson().fromJson(jsonString, LegacyCaid::class.java)
            return CAID(legacyCaid)
        }

        fun getCorrectDescriptor(
            splice: SpliceInfoSection,
            type: String
        ): SpliceDescriptor? {
            if (type.isEmpty()) {
                // An empty type selects the first descriptor without checking its kind.
                return splice.firstDescriptor()
            } else {
                var correctDescriptor: SpliceDescriptor? = null
                var isSingleDescriptor = false
                splice.descriptors?.let { descriptors ->
                    for (currentDescriptor in descriptors) {
                        // The id is formatted as lowercase hex without padding, so id 52 gives
                        // "0x34" and only a type written exactly that way matches.
                        val segTypeMatch =
                            "0x${(currentDescriptor as? SpliceDescriptor.Segmentation)?.segmentationType?.id?.toString(16)}" == type
                        if (segTypeMatch) {
                            if (!isSingleDescriptor) {
                                isSingleDescriptor = true
                                correctDescriptor = currentDescriptor
                            } else {
                                // A second descriptor of the same type makes the choice ambiguous,
                                // so none is returned.
                                return null
                            }
                        }
                    }
                }
                return if (isSingleDescriptor) correctDescriptor else null
            }
        }

        /**
         * Throws ClassCastException when the descriptor is not a segmentation descriptor; UPID
         * types other than User, MPU, MID and ADS yield null.
         */
        @SuppressLint("DefaultLocale")
        fun extractUpidData(descriptor: SpliceDescriptor): ScteIds? {
            (descriptor as SpliceDescriptor.Segmentation).let { segmentationDescriptor ->
                val upidType = segmentationDescriptor.upidType
                val upidData = segmentationDescriptor.upid
                if (upidType != null && upidData != null) {
                    if (upidType == UPID.Type.User.ordinal) {
                        if (upidData.isNotEmpty()) {
                            // Only the first UPID entry is read, and it becomes the asset ID.
                            val assetId = upidData[0].UTF8String()
                            return ScteIds(null, assetId)
                        }
                    } else if (upidType == UPID.Type.MPU.ordinal) {
                        if (upidData.isNotEmpty()) {
                            val mpuData = findTagProperty(upidData[0].UTF8String(), JSON_REGEX)
                            // Gson returns null for an empty string, so a UPID with no brace block
                            // yields null here.
                            val mpuInfo = Gson().fromJson(mpuData, UpidMPU::class.java) ?: return null
                            val caid = if (mpuInfo.cueData != null) CAID(mpuInfo.cueData) else null
                            return ScteIds(caid, mpuInfo.assetId)
                        }
                    } else if (upidType == UPID.Type.MID.ordinal || upidType == UPID.Type.ADS.ordinal) {
                        var assetId: String? = null
                        var CAID: CAID? = null
                        upidData.forEach { upid ->
                            val result = upid.UTF8String()
                            // Even-length all-hex strings are treated as hex-encoded UTF-8 text and decoded
                            // first.
                            val output = if (result.length % 2 == 0 && result.matches("^[0-9a-fA-F]+$".toRegex())) {
                                // Example: "414243" decodes to "ABC", while the odd-length "41424"
                                // is kept as it is.
                                String(Hex.stringToBytes(result), StandardCharsets.UTF_8)
                            } else {
                                result
                            }
                            // Entries starting with cuetype in any letter case become the CAID;
                            // later entries replace earlier ones of the same kind.
                            if (output.lowercase().startsWith("cuetype")) {
                                CAID = CAID(output)
                            } else {
                                assetId = output
                            }
                        }
                        // Without an asset ID, any CAID found is dropped and null is returned.
                        assetId?.let {
                            return ScteIds(CAID, it)
                        }
                    }
                }
            }
            return null
        }
    }
}
