/*
 * Groups one ad break's id, preroll flag, total duration and ad list.
 */
package com.solroria.adinsertion

import com.solroria.common.time.ReTime

data class AdBreakSources(val breakId: String, val preroll: Boolean, val breakDuration: ReTime, val ads: List<AdSource>)
