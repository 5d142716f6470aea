/*
 * Why a seek began; each reason also carries a string label.
 */
package com.solroria.adinsertion

enum class SeekingReason(val reason: String) {
    PREROLL_INSERTION("PrerollInstertion"),
    LIVE_MIDROLL_START("LiveMidRollStart"),
    USER_INITIATED("UserInitiated");
}
