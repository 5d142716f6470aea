/*
 * Carries the playWhenReady Boolean flag as a ReKotlin store action payload.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class PlayWhenReadyChangedAction(val playWhenReady: Boolean): Action
