/*
 * Where server-side ad breaks were read from: the manifest or MediaTailor's tracking response.
 */
package com.sky.core.player.addon.common.ads

enum class SSAIAdBreakSource { MANIFEST, MEDIA_TAILOR_TRACKING }
