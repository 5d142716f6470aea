/*
 * Offers coroutine helpers that move blocking work onto the Default or IO dispatcher, and that
 * start work on the Android main thread without a post. Each dispatch helper suspends the caller
 * and runs the block on a pooled thread inside runInterruptible, then resumes the caller with the
 * block's result. Cancelling the caller interrupts the thread that is running the block.
 * launchMainImmediately starts its block at once when it is already on the main thread and
 * dispatches it otherwise.
 */
package com.solroria.common.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

/**
 * This method wraps the default thread pool to allow for interruptible behavior
 * on the thread pool provided by the [Dispatchers.Default] context. Note, this should
 * only be executed for operations that are cpu-bound. Any IO operations should take place
 * with the [Dispatchers.IO] context. Callers of this method *should* ensure that the
 * provided [block] checks for interruptibility.
 *
 * @param block A method / operation to execute
 */
@ExperimentalCoroutinesApi
suspend inline fun <T> dispatchCpuBoundBlock(crossinline block: () -> T) : T {
    // note: this block is explicitly cpu-bound and therefore uses the Dispatchers.Default
    // context
    return withContext(Dispatchers.Default) {
        // allow for interruptibility to handle cancellation
        runInterruptible { block() }
    }
}

/**
 * This method wraps the IO thread pool to allow for interruptible behavior
 * on the thread pool provided by the [Dispatchers.IO] context. Note, this should
 * only be executed for operations that are IO bound. Any CPU operations should take place
 * with the [Dispatchers.Default] context. Callers of this method *should* ensure that the
 * provided [block] checks for interruptibility.
 *
 * @param block A method / operation to execute
 */
@ExperimentalCoroutinesApi
suspend inline fun <T> dispatchIoBoundBlock(crossinline block: () -> T) : T {
    // note: this block is explicitly io-bound and therefore uses the Dispatchers.IO
    // context
    return withContext(Dispatchers.IO) {
        // allow for interruptibility to handle cancellation
        runInterruptible { block() }
    }
}

/**
 * Launches a new coroutine on the main thread without dispatching. Any
 * [Dispatchers.Main] jobs that are launched without using this method
 * (i.e. dispatched jobs) are posted to the Android Main thread before being triggered.
 */
@ExperimentalCoroutinesApi
fun CoroutineScope.launchMainImmediately(
    block: suspend () -> Unit
) {
    // From the main thread, Dispatchers.Main.immediate runs the block in the caller's frame up to
    // its first suspension; from another thread it dispatches like Main. The returned Job is
    // discarded, so the block can only be cancelled through the scope.
    launch(context = Dispatchers.Main.immediate) { block() }
}
