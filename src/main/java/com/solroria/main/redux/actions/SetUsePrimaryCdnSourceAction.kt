/*
 * Carries the usePrimaryCdnSource Boolean flag as a ReKotlin store action payload.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class SetUsePrimaryCdnSourceAction(val usePrimaryCdnSource: Boolean): Action
