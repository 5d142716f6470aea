/*
 * Carries a non-null preRedirectPid string as a ReKotlin action payload.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class PreRedirectPidDefinedAction(val preRedirectPid: String): Action
