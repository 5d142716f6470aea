/*
 * Pairs a ReTime with the callback to run at that time.
 */
package com.solroria.adinsertion.components

import com.solroria.common.time.ReTime

data class ScheduledAction(val time: ReTime, val action: () -> Unit)
