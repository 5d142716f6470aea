package com.cylara.utils

/**
 * A Runnable that invokes [code].
 */
class RunOnUiThreadTask : Runnable {
    lateinit var code: () -> Unit

    override fun run() {
        // Runs on whatever thread calls run; the code itself never switches threads.
        code()
    }
}
