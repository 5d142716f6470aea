package com.sky.core.player.sdk.exception

/** Buffering lasted longer than the session allows (see BufferingTimer). */
class BufferingTimeoutException(message: String) : Exception(message)
