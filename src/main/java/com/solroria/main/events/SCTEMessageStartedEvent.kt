/*
 * Data class carrying one splice info section, compared by value.
 */
package com.solroria.main.events

import com.solroria.scte35.SpliceInfoSection

data class SCTEMessageStartedEvent(val splice: SpliceInfoSection)
