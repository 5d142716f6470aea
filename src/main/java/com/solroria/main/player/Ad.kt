/*
 * Immutable ad record whose url, start time, duration and id satisfy the AdSource contract.
 */
package com.solroria.main.player

import com.solroria.adinsertion.AdSource
import com.solroria.common.time.ReTime

data class Ad(
    override val url: String,
    override val startTime: ReTime,
    override val duration: ReTime,
    override val id: String
) : AdSource
