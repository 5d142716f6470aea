/*
 * Holds a non-null ReTime duration, the same shape as DurationUpdatedAction.
 */
package com.solroria.main.redux.actions

import com.solroria.common.time.ReTime

import org.rekotlin.Action

class DurationDefinedAction(val duration: ReTime): Action
