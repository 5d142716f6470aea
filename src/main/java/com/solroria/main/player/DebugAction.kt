/*
 * Closed set of stateless debug commands passed to RePlayer.performDebugAction.
 */
package com.solroria.main.player

sealed class DebugAction {
    object ForceRestart: DebugAction()
    object InsertLiveMidRoll : DebugAction()
}
