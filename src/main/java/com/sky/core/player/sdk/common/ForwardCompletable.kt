package com.sky.core.player.sdk.common

/**
 * A [Completable] that forwards the invocation of both callbacks to a single block
 */
class ForwardCompletable(block: () -> Unit) : Completable<Any>({ block() }, { block() })
