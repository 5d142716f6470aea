/*
 * How subtitles look. source decides where the style comes from: these values (SDK), or the
 * system captioning manager with or without these values as fallback. Null colours fall back to
 * the engine's white text on black.
 */
package com.sky.core.player.sdk.subtitles

import android.graphics.Typeface

data class SubtitleAppearance(
    val source: Source = Source.SDK,
    val textColor: Int? = null,
    val backgroundColor: Int? = null,
    val windowColor: Int? = null,
    val edgeType: Int = 0,
    val edgeColor: Int? = null,
    val typeface: Typeface? = null,
    val textHeight: Float? = null,
    val applyEmbeddedSubtitleStyle: Boolean = false,
) {
    enum class Source { SDK, USE_CAPTIONING_MANAGER_WITH_FALLBACK, USE_CAPTIONING_MANAGER_WITHOUT_FALLBACK }
}
