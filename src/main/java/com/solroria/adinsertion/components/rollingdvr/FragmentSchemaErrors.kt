/*
 * Fixed messages for fragment rewriting failures, passed into RollingDVRException through the
 * error property.
 */
package com.solroria.adinsertion.components.rollingdvr

enum class FragmentSchemaErrors(val error: String) {
    REGEX_MISMATCH_ERROR("Unable to find a match between the inputted line and regex string!"),
    REWRITE_INPUT_ERROR("Unable to rewrite inputted url!"),
    UNKNOWN_MATCHING_SCHEMA_ERROR("The line received is not compatible with any known fragment schemas. Unable to rewrite fragments")
}
