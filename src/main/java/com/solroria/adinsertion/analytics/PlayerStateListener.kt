/*
 * Contract through which an implementer receives player state changes as integer codes.
 */
package com.solroria.adinsertion.analytics

interface PlayerStateListener {
    fun onPlayerStateChanged(state: Int)
}
