/*
 * Whether an ad break's times count earlier breaks (InStream, stitched) or not (Separate).
 */
package com.sky.core.player.addon.common.ads

enum class AdStreamType { InStream, Separate }
