/*
 * Flattens every AdVerificationExtension in the list into one AdVerificationData per verification
 * entry, keeping the vendor, the JavaScript URL (null if missing) and the parameters. All other
 * extension types are skipped.
 */
@file:JvmName("VastAdDataKt")

package com.sky.core.player.sdk.addon.freewheel.data

import com.sky.core.player.addon.common.ads.AdVerificationData
import com.sky.core.player.addon.common.metadata.Extension

internal fun List<Extension>.getAdVerificationData() = filterIsInstance<Extension.AdVerificationExtension>().flatMap { verificationExtension ->
    verificationExtension.verificationList.map {
        AdVerificationData(
            it.vendor,
            it.javaScriptResource?.jsUrl,
            it.verificationParams
        )
    }
}
