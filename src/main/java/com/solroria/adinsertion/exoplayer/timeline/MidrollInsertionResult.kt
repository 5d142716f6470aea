/*
 * Pairs the start time of a break's first ad with the break id.
 */
package com.solroria.adinsertion.exoplayer.timeline

import com.solroria.common.time.ReTime

internal data class MidrollInsertionResult(
    val firstAdStartTime: ReTime,
    val breakId: String
)
