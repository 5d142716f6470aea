/*
 * Settings of the display addons built for every session: the external-display addon's
 * configuration and whether the display-record (screen recording) detector runs. Written from its
 * callers (the SDK configuration, SessionOptions' per-session override, AddonFactoryConfiguration).
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.sdk.addon.externalDisplay.ExternalDisplayConfiguration

data class DisplayAddonsConfiguration(
    val externalDisplayConfiguration: ExternalDisplayConfiguration,
    val displayRecordDetectorEnabled: Boolean = false,
)
