/*
 * Pulls ad identifiers out of SCTE-35 splice data and HLS tag text. getCorrectDescriptor picks a
 * segmentation descriptor, and extractUpidData turns its UPIDs into a ScteIds of CAID and asset
 * id. decodeCaid and the regex helpers read values from Base64 or attribute text, parsing JSON
 * through the passed JsonConverter.
 */
package com.solroria.main.scte35

import android.annotation.SuppressLint
import android.util.Base64
import com.google.android.gms.common.util.Hex
import com.solroria.androidadinsertion.model.CAID
import com.solroria.androidadinsertion.model.CueData
import com.solroria.androidadinsertion.model.UpidMPU
import com.solroria.common.ApiResult
import com.solroria.common.json.JsonConverter
import com.solroria.scte35.SpliceDescriptor
import com.solroria.scte35.SpliceInfoSection
import com.solroria.scte35.UPID
import com.solroria.scte35.firstDescriptor
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.regex.Pattern

class ScteIdParser {
  companion object {
    /**
     * The lookbehind needs ,ID=" or :ID=" and the lazy match stops at the next quote, so
     * :ID="ad1", yields ad1.
     */
    val ID_REGEX = "(?<=,ID=\"|:ID=\").*?(?=\")"
    /**
     * Takes the unquoted value after TYPE= up to the next comma or end of input.
     */
    val TYPE_REGEX = "(?<=,TYPE=|:TYPE=).*?(?=,|$)"

    /**
     * Matches one brace-delimited object nested at most three levels deep.
     */
    val JSON_REGEX = "\\{(?:[^{}]|(\\{(?:[^{}]|(\\{[^{}]*\\}))*\\}))*\\}"

    suspend fun decodeCaid(
      caidString: String,
      jsonConverter: JsonConverter
    ): CAID? {
      // The decoded text is parsed as CueData JSON, and any non-success result gives null.
      val caid = String(Base64.decode(caidString, Base64.DEFAULT))

      return when (val response = jsonConverter.convert(CueData::class, caid)) {
        is ApiResult.Success -> CAID(response.value)
        else -> null
      }
    }

    @SuppressLint("DefaultLocale")
    suspend fun extractUpidData(descriptor: SpliceDescriptor?, jsonConverter: JsonConverter): ScteIds? {
      val segmentation = (descriptor as? SpliceDescriptor.Segmentation) ?: return null
      val upidType: Int? = segmentation.upidType
      val upids: Array<UPID>? = segmentation.upid

      if (upidType == null || upids == null) {
        return null
      }

      // Only User, MPU and MID/ADS types produce ids; other types, and User or MPU without UPIDs,
      // give null.
      val exampleAdId = when {
        upidType == UPID.Type.User.ordinal -> {
          if (upids.isNotEmpty()) ScteIds(null, upids[0].UTF8String()) else null
        }
        upidType == UPID.Type.MPU.ordinal && upids.isNotEmpty() -> {
          val tag = upids[0].UTF8String()

          // The first JSON object in the UPID text is parsed as UpidMPU, and a failed parse yields
          // ScteIds with both fields null.
          val json = findTagProperty(tag, JSON_REGEX)
          when (val response = jsonConverter.convert(UpidMPU::class, json)) {
            is ApiResult.Success -> {
              val caid = response.value.cueData?.let { CAID(it) }
              ScteIds(caid, response.value.assetId)
            }
            else -> {
              ScteIds(null, null)
            }
          }
        }
        upidType == UPID.Type.MID.ordinal || upidType == UPID.Type.ADS.ordinal -> {
          var assetId: String? = null
          var caid: CAID? = null

          // UPIDs are read in order, so a later CAID or asset id overwrites an earlier one.
          for (upid in upids) {
            var value = upid.UTF8String()
            // All-hex text is treated as encoded bytes and replaced by their UTF-8 text.
            if (value.length % 2 == 0 && value.matches("^[0-9a-fA-F]+$".toRegex())) {
              value = String(Hex.stringToBytes(value), StandardCharsets.UTF_8)
            }

            // A cuetype prefix, in any case, marks the CAID; any other value is the asset id.
            if (value.lowercase(Locale.getDefault()).startsWith("cuetype")) {
              caid = CAID(value)
            } else {
              assetId = value
            }
          }

          ScteIds(caid, assetId)
        }
        else -> null
      }

      return exampleAdId
    }

    fun findTagProperty(tag: String, patternMatcher: String): String {
      val regex = Regex(patternMatcher)
      return regex.find(tag)?.value ?: ""
    }

    fun extractCaid(tag: String): String? {
      // Finds the first CAID in any case, across line breaks; for X-CAID=abc the group starts at
      // 2, so the result starts at 7: abc.
      val matcher = Pattern.compile(".*?(CAID)", Pattern.CASE_INSENSITIVE or Pattern.DOTALL).matcher(tag)
      return if (matcher.find()) {
        // Skip "CAID" and the separator that follows it
        tag.substring(matcher.start(1) + 5)
      } else {
        null
      }
    }

    fun getCorrectDescriptor(splice: SpliceInfoSection, type: String?): SpliceDescriptor? {
      if (type.isNullOrEmpty()) {
        return splice.firstDescriptor()
      }

      return splice.descriptors?.run {
        var found = false
        var descriptorTemp: SpliceDescriptor? = null
        for (d in this) {
          // The id is compared as lowercase hex without leading zeros, so id 52 matches "34".
          if (d is SpliceDescriptor.Segmentation && d.segmentationType?.id?.toString(16) == type) {
            // Exactly one match is required; a second one makes the method return null.
            if (found) {
              return null
            } else {
              descriptorTemp = d
              found = true
            }
          }
        }

        if (found) {
          descriptorTemp
        } else {
          null
        }
      }
    }

    fun extractUpidData(descriptor: SpliceDescriptor): ScteIds? {
      return null
    }
  }
}
