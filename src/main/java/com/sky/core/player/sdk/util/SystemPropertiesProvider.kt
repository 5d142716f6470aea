package com.sky.core.player.sdk.util

/** Reads an Android system property (android.os.SystemProperties); null when unavailable. */
interface SystemPropertiesProvider {
    operator fun get(key: String): String?
}
