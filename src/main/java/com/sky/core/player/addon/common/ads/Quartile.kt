/*
 * The quartile an ad's playhead has reached; UNKNOWN before the first quarter.
 */
package com.sky.core.player.addon.common.ads

enum class Quartile { FIRST_QUARTILE, MID_POINT, THIRD_QUARTILE, VIEWED_TO_COMPLETION, UNKNOWN }
