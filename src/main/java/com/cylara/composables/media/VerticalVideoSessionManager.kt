/*
 * Keeps vertical-video session state in an observable flow, muted by default.
 */
package com.cylara.composables.media

import androidx.compose.runtime.staticCompositionLocalOf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The screen's session manager for the vertical video composables; null when no screen provides
 * one.
 */
val LocalVerticalVideoSessionManager = staticCompositionLocalOf<VerticalVideoSessionManager?> { null }

class VerticalVideoSessionManager(initialMutedState: Boolean = true) {
    private val _sessionState = MutableStateFlow(SessionState(isMuted = initialMutedState))
    val sessionState: StateFlow<SessionState> = _sessionState

    fun updateSessionState(update: (SessionState) -> Unit) {
        // Edits a copy; StateFlow skips notifying collectors when the result equals the current
        // value.
        _sessionState.value = _sessionState.value.copy().also(update)
    }
}
