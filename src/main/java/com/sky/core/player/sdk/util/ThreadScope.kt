/*
 * Runs caller blocks on one of two injected dispatchers: a main one for work that must run on the
 * Android main looper thread, and an async one for background work. The foreground helpers call
 * isMainThread first, so a block that is already on the main thread runs inline. The blocking
 * variants hold the caller with runBlocking until the block finishes, then return its value.
 */
package com.sky.core.player.sdk.util

import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.exception.WrongThreadException
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class ThreadScope(
    internal val mainCoroutineDispatcher: CoroutineDispatcher,
    private val asyncCoroutineDispatcher: CoroutineDispatcher
) {
    private fun <T> runInForegroundImmediately(something: () -> T): T {
        val result = Ref.ObjectRef<T>()
        CoroutineScope(mainCoroutineDispatcher).launch {
            result.element = something()
        }
        return result.element
    }

    /**
     * When called off the main thread it logs a WrongThreadException as a warning, unless quiet is
     * set. It then still passes the block to runInForeground, so the warning never stops the work.
     */
    internal fun <T> postInMainThreadIfNeeded(quiet: Boolean = false, something: () -> T) {
        if (!isMainThread() && !quiet) CvLog.w(
            "core-video-sdk",
            WrongThreadException("Player accessed on the wrong thread"),
            { "Player accessed on the wrong thread" }
        )

        runInForeground(something)
    }

    fun runCancellable(something: (coroutineContext: CoroutineContext) -> Unit): Job {
        // Each call builds a new scope with a SupervisorJob, so the returned Job is the caller's
        // only handle for cancelling the work. The block receives the coroutine's context so it
        // can check for cancellation.
        val scope = CoroutineScope(asyncCoroutineDispatcher + SupervisorJob())
        return scope.launch {
            something(coroutineContext)
        }
    }

    fun runInBackground(something: () -> Unit) {
        CoroutineScope(asyncCoroutineDispatcher).launch {
            something()
        }
    }

    internal fun <T> runInBackgroundBlocking(something: () -> T): T {
        val ref = Ref.ObjectRef<T>()
        // join inside runBlocking holds the calling thread until the block has written ref, so the
        // return reads the block's finished value.
        runBlocking {
            CoroutineScope(asyncCoroutineDispatcher).launch {
                ref.element = something()
            }.also { it.join() }
        }
        return ref.element
    }

    fun <T> runInForeground(something: () -> T): T = when (isMainThread()) {
        true -> something()
        false -> runInForegroundImmediately(something)
    }

    internal fun <T> runInForegroundBlocking(something: () -> T): T = runBlocking {
        withContext(mainCoroutineDispatcher) { something() }
    }
}
