package com.cylara.analytics

import com.devbrackets.android.exomedia.util.EMCompatUtil
import com.cylara.injection.AppModule

/**
 * Reports the player the device can run, not the one actually playing.
 */
fun getPlayerName() = if(EMCompatUtil.supportsExo(AppModule.application)) "Exoplayer" else "Native"
