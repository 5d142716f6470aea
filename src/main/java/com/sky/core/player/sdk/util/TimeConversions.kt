package com.sky.core.player.sdk.util

import java.util.concurrent.TimeUnit

/** This value, taken as seconds, in milliseconds. */
fun Long.getSecondsToMillis(): Long = TimeUnit.SECONDS.toMillis(this)
