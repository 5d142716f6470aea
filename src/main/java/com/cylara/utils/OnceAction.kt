/*
 * Runs the FutureTask, then calls get so that any failure it hit is rethrown.
 */
package com.cylara.utils

import java.util.concurrent.FutureTask

class OnceAction : () -> Unit {
    lateinit var task: FutureTask<*>

    override fun invoke() {
        task.run()
        task.get()
    }
}
