/*
 * Action carrying a VastErrorCode; null is an allowed value here.
 */
package com.solroria.main.redux.actions

import com.solroria.videoadvertising.vast.constants.VastErrorCode
import org.rekotlin.Action

class AdErrorUpdatedAction(val error: VastErrorCode?) : Action
