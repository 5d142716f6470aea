/*
 * The steps of a session's start-up whose times are reported.
 */
package com.sky.core.player.addon.common.data

enum class StartupMilestone { PlayoutRequest, DRM, Ads, Player }
