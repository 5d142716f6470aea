package com.cylara.utils

import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref

/**
 * A Callable that runs [action] and throws if it has already completed a run.
 */
class OnceTask : Callable<Unit> {
    lateinit var runs: Ref.IntRef
    lateinit var action: () -> Unit

    override fun call() {
        // A second run throws instead of repeating the action side effects.
        if (runs.element > 0) {
            throw IllegalStateException("once didn't work")
        }

        action()
        // The count rises only after action returns, so a throwing action can be called again.
        runs.element++
    }
}
