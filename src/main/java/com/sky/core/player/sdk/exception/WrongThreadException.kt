package com.sky.core.player.sdk.exception

/** The SDK was called on a thread other than the main thread. */
class WrongThreadException(message: String) : IllegalStateException(message)
