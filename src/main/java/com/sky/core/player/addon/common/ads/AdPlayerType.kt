/*
 * Which player shows an ad break: the main content player (stitched) or a separate one.
 */
package com.sky.core.player.addon.common.ads

enum class AdPlayerType { Main, Separate }
