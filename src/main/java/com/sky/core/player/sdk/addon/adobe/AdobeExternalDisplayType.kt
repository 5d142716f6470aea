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
