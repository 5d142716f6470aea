/*
 * Action carrying a ReTime value as the current time.
 */
package com.solroria.main.redux.actions

import com.solroria.common.time.ReTime
import org.rekotlin.Action

class CurrentTimeUpdatedAction(val currentTime: ReTime) : Action
