/*
 * Converts the event messages in a media3 Metadata into CommonTimedMetaData records, one per
 * EventMessage. The companion picks a handler for each message by its scheme id URI. The handler
 * first writes a fixed set of tags and then calls the overridable hook so that subclasses can add
 * tags decoded from the payload. Entries that are not EventMessage are skipped.
 */
package com.sky.core.player.sdk.ttml

import androidx.media3.common.Metadata
import androidx.media3.extractor.metadata.emsg.EventMessage
import com.sky.core.player.addon.common.playout.CommonTimedMetaData
import java.math.BigDecimal
import kotlin.sequences.sequence

abstract class TimedMetadataHandler {

    companion object {

        enum class SupportedSchemeId(val uri: String) {
            PARENTAL_CONTROL_SCHEME("urn:com:harmonicinc:parentalcontrol:id3:2017"),
            INBAND_CONTROL_SCHEME("urn:com:sky:inbandmetadata:2017")
            ;

            companion object {
                /**
                 * Needs an exact string match; an unknown URI gives null.
                 */
                fun getSchemeId(uri: String): SupportedSchemeId? {
                    return SupportedSchemeId.values().firstOrNull { schemeId -> schemeId.uri == uri }
                }
            }
        }

        /**
         * Both known schemes use the parental control handler. A null scheme from an unknown URI
         * falls to else and gets RawTimedMetadataHandler.
         */
        private fun getParser(schemeIdUri: String): TimedMetadataHandler {
            return when (SupportedSchemeId.getSchemeId(schemeIdUri)) {
                SupportedSchemeId.PARENTAL_CONTROL_SCHEME -> ParentalControlTimedMetadataHandler()
                SupportedSchemeId.INBAND_CONTROL_SCHEME -> ParentalControlTimedMetadataHandler()
                else -> RawTimedMetadataHandler()
            }
        }

        fun convertEventMessageToCommonTimedData(
            presentationTimeInSeconds: BigDecimal,
            metadata: Metadata,
        ): List<CommonTimedMetaData> {
            // Order is kept: the nth EventMessage entry becomes the nth list element. A new
            // handler is created for each message.
            return metadata.getEntries()
                .filterIsInstance<EventMessage>()
                .map { message ->
                    CommonTimedMetaData().also { data ->
                        getParser(message.schemeIdUri)
                            .populateCommonTimedMetadata(presentationTimeInSeconds, message, data)
                    }
                }
                .toList()
        }

        /**
         * Lazily yields entries by index from 0 to length() - 1, so the Metadata can be filtered
         * like a collection.
         */
        internal fun Metadata.getEntries() =
            sequence {
                for (index in 0 until length()) {
                    yield(get(index))
                }
            }
    }

    /**
     * The fixed tags are written before the hook runs. Subclass tags are therefore added last for
     * the same record.
     */
    private fun populateCommonTimedMetadata(
        presentationTime : BigDecimal,
        message: EventMessage,
        data: CommonTimedMetaData
    ) {
        data.addTag("type", "EMsg")
        data.addTag("schemeIdUri", message.schemeIdUri)
        data.addTag("messageData", String(message.messageData))
        data.addTag("presentationTime", presentationTime.toString())
        data.addTag("text", String(message.messageData))

        addMessageDataTags(message.messageData, data)
    }

    /**
     * Adds nothing by default, so unknown schemes get only the fixed tags.
     */
    protected open fun addMessageDataTags(messageDataByteArray: ByteArray, commonTimedMetaData: CommonTimedMetaData) {
    }

    /**
     * Example: "a=1,b=2,c,d=x=y" gives {a=1, b=2}. "c" has no '=' and "d=x=y" splits into three
     * parts, so both are dropped. A repeated key keeps its last value. Keys and values are not
     * trimmed.
     */
    protected fun extractSpanData(
        spanData: String
    ): Map<String, String> {
        val map = mutableMapOf<String, String>()
        spanData.split(",").forEach { entry ->
            val keyPair = entry.split("=")
            if (keyPair.size == 2) {
                map.put(keyPair[0], keyPair[1])
            }
        }
        return map
    }

}
