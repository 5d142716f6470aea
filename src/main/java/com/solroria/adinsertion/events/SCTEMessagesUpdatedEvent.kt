/*
 * Immutable data event holding a list of SCTE-35 splice sections.
 */
package com.solroria.adinsertion.events

import com.solroria.scte35.SpliceInfoSection

data class SCTEMessagesUpdatedEvent(
        val splices: List<SpliceInfoSection>
)
