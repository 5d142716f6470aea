/*
 * The programmatic (market unified) ad id that a FreeWheel extension carries.
 */
package com.sky.core.player.addon.common.metadata

data class MarketUnifiedAdIdParameter(val value: String?)
