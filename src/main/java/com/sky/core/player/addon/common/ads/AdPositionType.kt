/*
 * Where an ad break stands in the content.
 */
package com.sky.core.player.addon.common.ads

enum class AdPositionType { PreRoll, MidRoll, PostRoll }
