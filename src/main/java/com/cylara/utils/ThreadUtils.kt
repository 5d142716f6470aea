package com.cylara.utils

import android.os.Handler
import android.os.Looper

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Runs code on the main thread: at once when already there, else posted to it. */
fun runOnUiThread(code: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        code()
    } else {
        mainHandler.post(RunOnUiThreadTask().apply { this.code = code })
    }
}
