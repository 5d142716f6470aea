/*
 * How an ad is inserted: client side (CSAI) or server side (SSAI).
 */
package com.sky.core.player.addon.common.ads

enum class AdType { CSAI, SSAI }
