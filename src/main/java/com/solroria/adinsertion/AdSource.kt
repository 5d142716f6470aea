/*
 * Describes one ad: its identifier, media url, duration and start time.
 */
package com.solroria.adinsertion

import com.solroria.common.time.ReTime

interface AdSource {
    val id: String
    val url: String
    val duration: ReTime
    val startTime: ReTime
}
