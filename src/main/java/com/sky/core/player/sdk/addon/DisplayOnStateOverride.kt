/*
 * Names an external display (matched case-insensitively against the connected display's name)
 * whose "on" state does not trigger the external-display action. Written from its callers
 * (ExternalDisplayConfiguration, ExternalDisplayAddon.matches).
 */
package com.sky.core.player.sdk.addon

data class DisplayOnStateOverride(val displayName: String)
