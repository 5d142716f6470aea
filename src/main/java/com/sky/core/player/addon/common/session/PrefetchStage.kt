/*
 * How far a prefetched session got before it was played.
 */
package com.sky.core.player.addon.common.session

enum class PrefetchStage { NotApplicable, Initialised, VideoProviderComplete, VamComplete, AdInitialisationComplete, EngineIdle, Failed }
