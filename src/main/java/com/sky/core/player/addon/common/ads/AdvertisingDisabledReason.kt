/*
 * Why a session plays without ads: the strategy asked for none, the playout response's ad
 * instructions turned dynamic ads off, or no video ads configuration is set.
 */
package com.sky.core.player.addon.common.ads

enum class AdvertisingDisabledReason { AdvertisingStrategyNone, DaiInstructionsDisabled, VamDisabled }
