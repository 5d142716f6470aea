/*
 * The HTTP User-Agent the SDK sends: UserAgentProvider gives it on each call; UserAgent, the
 * default, names the SDK and its version and the device's Android release and model.
 */
package com.sky.core.player.sdk.util

import android.os.Build
import com.sky.core.player.sdk.core.CoreSDK

fun interface UserAgentProvider {
    fun invoke(): String
}

object UserAgent : UserAgentProvider {
    override fun invoke(): String =
        "CoreVideoSDK/${CoreSDK.version()} (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
}
