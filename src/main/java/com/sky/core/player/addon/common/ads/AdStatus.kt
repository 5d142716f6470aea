/*
 * Whether an ad has been watched in this session.
 */
package com.sky.core.player.addon.common.ads

enum class AdStatus { Unwatched, Watched }
