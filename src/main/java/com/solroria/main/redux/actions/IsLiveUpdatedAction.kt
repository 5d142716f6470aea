/*
 * Carries the isLive Boolean flag as a ReKotlin store action payload.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class IsLiveUpdatedAction(val isLive: Boolean): Action
