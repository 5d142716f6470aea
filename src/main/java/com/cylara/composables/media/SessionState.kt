/*
 * Holds a mute flag, private to the class, and a mutable captions toggle.
 */
package com.cylara.composables.media

import androidx.compose.runtime.Stable

@Stable
data class SessionState(
    private val isMuted: Boolean,
    var enableCaptions: Boolean = false
)
