package com.sky.core.player.sdk.trigger

/**
 * Clears subtitles that stay on screen across an ad cue; placed just before the cue's position.
 */
class StuckSubtitlesRemovalTrigger(
    targetPlayhead: Long,
    action: () -> Unit,
) : PlayheadTrigger(targetPlayhead, action)
