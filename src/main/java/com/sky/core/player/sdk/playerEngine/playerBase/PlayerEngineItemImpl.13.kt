/*
 * Abstract base that combines AbstractPlayerEngineItem with DataCollector and
 * PlaybackErrorInducer, adding no members.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.debug.stats.DataCollector

/**
 * Concrete subclasses must supply whatever abstract members these three supertypes leave
 * unimplemented.
 */
abstract class PlayerEngineItemImpl : AbstractPlayerEngineItem(), DataCollector, PlaybackErrorInducer {

}
