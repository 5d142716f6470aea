/*
 * Holds a session's addon list and initialisation errors in mutable lists, stamping its start time
 * when constructed.
 */
package com.sky.core.player.sdk.addon.data

import java.util.Date

data class PlayoutSession(val addons: ArrayList<com.sky.core.player.addon.common.Addon> = ArrayList(),
                                   val initialisationError: ArrayList<Throwable> = ArrayList<Throwable>(),
                                   private val started: Date = Date())
