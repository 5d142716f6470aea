/*
 * Translates the shared ExternalDisplayType into its Adobe counterpart, and the exhaustive when
 * must cover every enum value.
 */
package com.sky.core.player.sdk.addon.adobe

import com.sky.core.player.addon.common.playout.ExternalDisplayType

internal fun ExternalDisplayType.toAdobeExternalDisplayType() = when(this) {
    ExternalDisplayType.REMOTE_DISPLAY -> AdobeExternalDisplayType.RemoteDisplay
    ExternalDisplayType.PIP -> AdobeExternalDisplayType.PIP
}

/**
 * The screen a session plays on, as reported to Adobe: the device itself, a remote display, or
 * picture-in-picture.
 */
enum class AdobeExternalDisplayType {
    None,
    RemoteDisplay,
    PIP,
}
