/*
 * Carries a list of PdtTimeRanges, and an empty list is accepted.
 */
package com.solroria.main.redux.actions

import com.solroria.main.parser.PdtTimeRanges

import org.rekotlin.Action

class PdtTimeRangeAction(val pdtTimeRanges: List<PdtTimeRanges>): Action
