/*
 * Provides a check for the Android main looper, a guard that throws off the main thread, and mutex
 * helpers that tolerate unlock failures in coroutine code.
 */
@file:JvmName("ThreadScopeKt")

package com.sky.core.player.sdk.util

import android.os.Looper
import com.sky.core.player.sdk.exception.WrongThreadException
import com.sky.core.player.sdk.exception.rootCause
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.sync.Mutex

// Rethrows every error except those caused by unlocking a mutex that is not locked.
val ignoreMutexUnlockErrors: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Matches the unlock message against the text from rootCause, so the failure is still
        // swallowed when other exceptions wrap it. Any other exception is rethrown from the
        // handler.
        if (exception.rootCause().contains("Mutex is not locked").not()) {
            throw exception
        }
    }
}

fun checkMainThreadOrRaiseException() {
    when (isMainThread()) {
        false -> throw WrongThreadException("WARNING! CVSDK is accessed on a wrong thread. Check the provided stacktrace for more information about offender code.")
        true -> {}
    }
}

internal fun isMainThread(): Boolean {
    // A thread with no looper gets null from myLooper, so it counts as not main.
    return Looper.myLooper() == Looper.getMainLooper()
}

fun Mutex.safeUnlock(owner: Any? = null) {
    try {
        // The isLocked check skips the usual case of unlocking a free mutex. The catch absorbs
        // IllegalStateException from a race between the check and the unlock, or from an owner
        // mismatch.
        if (isLocked) {
            unlock(owner)
        }
    } catch (e: IllegalStateException) {
        // ignore
    }
}
