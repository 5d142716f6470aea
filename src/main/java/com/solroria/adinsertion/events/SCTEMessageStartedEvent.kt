/*
 * Immutable data event wrapping one parsed SCTE-35 splice section.
 */
package com.solroria.adinsertion.events

import com.solroria.scte35.SpliceInfoSection

data class SCTEMessageStartedEvent(
        val splice: SpliceInfoSection
)
