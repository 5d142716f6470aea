/*
 * Action carrying a PsshInfo value to add; null is accepted.
 */
package com.solroria.main.redux.actions

import com.solroria.main.model.PsshInfo
import org.rekotlin.Action

class AddPsshInfoAction(val info: PsshInfo?) : Action
