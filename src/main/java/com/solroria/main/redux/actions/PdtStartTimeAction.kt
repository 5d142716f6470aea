/*
 * Carries a non-null pdtStartTime ReTime as a ReKotlin action payload.
 */
package com.solroria.main.redux.actions

import com.solroria.common.time.ReTime

import org.rekotlin.Action

class PdtStartTimeAction(val pdtStartTime: ReTime): Action
