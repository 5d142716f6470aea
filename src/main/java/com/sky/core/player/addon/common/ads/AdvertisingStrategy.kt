/*
 * How a session gets its ads: none, client side or server side, automatic or manual.
 */
package com.sky.core.player.addon.common.ads

enum class AdvertisingStrategy { None, AutomaticCSAI, ManualCSAI, AutomaticSSAI, ManualSSAI }
