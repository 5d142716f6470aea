/*
 * Data class holding a list of splices; equality compares list contents.
 */
package com.solroria.main.events

import com.solroria.scte35.SpliceInfoSection

data class SCTEMessagesUpdatedEvent(val splices: List<SpliceInfoSection>)
