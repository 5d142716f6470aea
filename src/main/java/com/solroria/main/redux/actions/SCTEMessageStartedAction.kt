/*
 * Wraps one SpliceInfoSection from the scte35 package in a ReKotlin action.
 */
package com.solroria.main.redux.actions

import com.solroria.scte35.SpliceInfoSection

import org.rekotlin.Action

class SCTEMessageStartedAction(val splice: SpliceInfoSection): Action
