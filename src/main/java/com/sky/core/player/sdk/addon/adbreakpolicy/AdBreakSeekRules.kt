package com.sky.core.player.sdk.addon.adbreakpolicy

/**
 * Definition of seeking rules used to enforce the AdBreak Seek Policy.
 * Each rule can be enabled or disabled to customise the outcome of the business rules enforcement.
 */
data class AdBreakSeekRules(
    /*
    Display the preroll as part of the ad-break seek policy filtering process.
    When true, this takes precedence over contentPlaybackThreshold
     */
    val alwaysShowPreroll: Boolean = true,

    /*
    If enabled it will ignore the isWatched flag when playing the ad-break that have just
    been seeked to.
     */
    val ignoreWatchedFlag: Boolean = true,

    /*
    Strategy used by Ad-Break manager to enforce the seek
    policy
     */
    val enforcementStrategy: AdBreakSeekPolicyEnforcementStrategy = AdBreakSeekPolicyEnforcementStrategy.CLOSEST,

    /*
    Maximum number of ad-breaks to play when seeking.
    Preventing large number of ad-breaks to be played.

    Setting the following values will affect the playback:
        1 -> the original ad-break will be played
        n -> the original ad-break + n-1 ad-breaks
        0 -> no limit on the number of ad-breaks that can be played
     */
    val maxAdBreaksToPlayOnSeek: Int = 1,

    /*
    If enabled this will ignore all ad-breaks located before the current
    content playback position + the contentPlaybackThreshold (if >0)
     */
    val ignoreContentPlaybackTime: Boolean = true,

    /*
    Value expressed in seconds used to ignore ad-breaks located before
    the current content playback position
     */
    val contentPlaybackThreshold: Int = 300,
)
