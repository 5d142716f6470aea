/*
 * Holds a ReTime duration and differs from DurationDefinedAction only by type.
 */
package com.solroria.main.redux.actions

import com.solroria.common.time.ReTime

import org.rekotlin.Action

class DurationUpdatedAction(val duration: ReTime): Action
