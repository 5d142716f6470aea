/*
 * Wraps an exoplayer-model SeekableRange in a ReKotlin action for store dispatch.
 */
package com.solroria.main.redux.actions

import com.solroria.adinsertion.exoplayer.model.SeekableRange

import org.rekotlin.Action

class SeekableRangeUpdatedAction(val seekableRange: SeekableRange): Action
