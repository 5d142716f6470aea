/*
 * The lookup argument of the DeviceContext factory binding: the host activity (or any context) and
 * the SDK's configuration.
 */
package com.sky.core.player.sdk.data

import android.content.Context

data class DeviceContextArgs(
    val context: Context,
    val configuration: Configuration,
)
