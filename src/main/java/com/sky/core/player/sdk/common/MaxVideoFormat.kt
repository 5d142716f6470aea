/*
 * The largest video format a session may play: up to HD, or up to UHD (the default).
 */
package com.sky.core.player.sdk.common

enum class MaxVideoFormat { HD_FORMAT, UHD_FORMAT }
