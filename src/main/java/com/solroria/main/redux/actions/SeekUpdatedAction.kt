/*
 * Carries the seeking Boolean flag as a ReKotlin store action payload.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class SeekUpdatedAction(val seeking: Boolean): Action
