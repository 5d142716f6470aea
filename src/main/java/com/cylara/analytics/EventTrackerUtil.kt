/*
 * Reports the player name: "Exoplayer" if the device supports it, otherwise "Native".
 */
package com.cylara.analytics

import com.devbrackets.android.exomedia.util.EMCompatUtil
import com.cylara.injection.AppModule

fun getPlayerName(): String {
    return if (EMCompatUtil.supportsExo(AppModule.getApplication())) "Exoplayer" else "Native"
}
