/*
 * How a session was retried: after a failure before the video started (VSF) or during playback (VPF).
 */
package com.sky.core.player.addon.common.data

enum class RetryMode { VSF, VPF }
