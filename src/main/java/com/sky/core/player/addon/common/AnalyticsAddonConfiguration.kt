/*
 * The configuration of an analytics addon: which addon it is, and whether it stays off for
 * trailers that play by themselves.
 */
package com.sky.core.player.addon.common

import com.sky.core.player.addon.common.session.AddonName

interface AnalyticsAddonConfiguration : AddonConfiguration {
    var disabledForAutoPlayTrailers: Boolean
    var addonName: AddonName
}
