package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

/**
 * The SSAIAdBreakManager is used for Server Side Ad Insertion (SSAI)
 * Since the Mid-rolls are inserted into the stream we only need to keep note of the raw ad break data received
 */

internal interface SSAIAdBreakManager : AdBreakManager
