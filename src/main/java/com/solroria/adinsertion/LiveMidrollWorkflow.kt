/*
 * Live workflow carrying a list of mid-roll ad breaks to insert.
 */
package com.solroria.adinsertion

class LiveMidrollWorkflow(val newAdBreaks: List<AdBreakSources>) : AdWorkflow()
