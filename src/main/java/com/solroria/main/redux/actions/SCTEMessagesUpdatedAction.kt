/*
 * Carries a list of ScteTagInfo entries, where SCTEMessageStartedAction carries one
 * SpliceInfoSection.
 */
package com.solroria.main.redux.actions

import com.solroria.main.scte35.ScteTagInfo

import org.rekotlin.Action

class SCTEMessagesUpdatedAction(val splices: List<ScteTagInfo>): Action
