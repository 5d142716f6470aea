/*
 * How the engine picks bitrates: the engine's default adaptive selection or its heuristics.
 */
package com.sky.core.player.sdk.common

enum class AdaptiveBitrateStrategy { DEFAULT, HEURISTICS }
