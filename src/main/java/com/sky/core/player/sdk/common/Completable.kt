/*
 * Guards a success callback and an error callback so that only the first call to either exposed
 * lambda reaches its wrapped callback. Every later call, of either kind, only logs a warning.
 */
package com.sky.core.player.sdk.common

import com.sky.core.player.sdk.cvLogger.CvLog
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A class to facilitate the execution of two callbacks, one in case of success and another in case of error
 * only one of them will be executed
 */
open class Completable<T : Any>(
    onComplete: (T) -> Unit,
    onError: (Throwable) -> Unit
) {
    private val tag = Completable::class.java.simpleName
    /**
     * Both lambdas share this flag. compareAndSet lets exactly one caller flip it from false to
     * true, even when calls race on different threads.
     */
    private var hasBeenConsumed = AtomicBoolean(false)
    val onComplete: (T) -> Unit = { value: T ->
        if (hasBeenConsumed.compareAndSet(false, true)) {
            onComplete(value)
        } else {
            CvLog.w(tag) { "Someone tried to consume onSuccess" }
        }
    }
    val onError = { throwable: Throwable ->
        if (hasBeenConsumed.compareAndSet(false, true)) {
            onError(throwable)
        } else {
            CvLog.w(tag) { "Someone tried to consume onError" }
        }
    }
}
