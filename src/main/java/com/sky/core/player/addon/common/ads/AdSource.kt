/*
 * Where an ad break came from: the video ads configuration (VAM), FreeWheel, or MediaTailor.
 */
package com.sky.core.player.addon.common.ads

enum class AdSource { VAM, Freewheel, MediaTailor }
