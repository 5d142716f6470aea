/*
 * Keeps vertical-video session state in an observable flow, muted by default.
 */
package com.cylara.composables.media

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class VerticalVideoSessionManager(initialMutedState: Boolean = true) {
    private val _sessionState = MutableStateFlow(SessionState(isMuted = initialMutedState))
    val sessionState: StateFlow<SessionState> = _sessionState

    fun updateSessionState(update: SessionState.() -> Unit) {
        // Edits a copy; StateFlow skips notifying collectors when the result equals the current
        // value.
        _sessionState.value = _sessionState.value.copy().apply(update)
    }
}
