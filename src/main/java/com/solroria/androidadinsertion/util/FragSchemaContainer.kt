/*
 * Defines fixed fragment schemas and collects them, in declaration order, into one default list.
 * Each schema pairs a regular expression fingerprint with an optional list of indices. Each
 * fingerprint splits a path into captured groups, such as the numeric parts ending in p, fps and
 * kbps in the CMAF video schema.
 */
package com.solroria.androidadinsertion.util

import com.solroria.androidadinsertion.model.leap.FragSchema

class FragSchemaContainer {

    companion object {
        val ISP_SCHEMA = FragSchema(
            indices = listOf(1, 2, 7, 8),
            fingerprint = "(\\w+_)(\\d+_)(\\d+/)(\\w+_set_)(\\d+/)(.+_)(\\w+_)(\\d+_)(\\d+_)(\\d+\\.)(\\w+)"
        )
        val ISP_CMAF_VIDEO_SCHEMA = FragSchema(
            indices = listOf(1, 2, 3),
            fingerprint = "(.+/)(\\d+p-)(\\d+fps-)(\\d+kbps-)(\\d+\\.)(.+)"
        )
        val ISP_CMAF_AUDIO_SCHEMA = FragSchema(
            indices = listOf(1, 2),
            fingerprint = "(.+/)([a-zA-Z]+-[a-zA-Z0-9]+-)(\\d+kbps-)(\\d+\\.)(.+)"
        )
        /**
         * The only schema here whose indices are null.
         */
        val ANVANTO_SCHEMA = FragSchema(
            indices = null,
            fingerprint = "(.+)/(\\d+)/(\\w+)_(\\d+)\\.(\\w+)"
        )
        val LIMELIGHT_SCHEMA = FragSchema(
            indices = listOf(1, 2, 5, 6),
            fingerprint = "(\\w+_)(\\d+_)(\\d+/)(\\w+_set_)(\\d+/)(\\w+_)(\\d+_)(\\d+\\.)(\\w+)"
        )

        val DEFAULT_FRAG_SCHEMA_LIST = listOf(
            ISP_SCHEMA,
            ISP_CMAF_VIDEO_SCHEMA,
            ISP_CMAF_AUDIO_SCHEMA,
            ANVANTO_SCHEMA,
            LIMELIGHT_SCHEMA
        )
    }
}
