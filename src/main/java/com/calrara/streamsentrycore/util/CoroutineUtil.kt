/*
 * Launches one coroutine that runs onPreExecute, an optional delay, doInBackground and
 * onPostExecute strictly in that order, and passes the work's result to the last step.
 */
package com.calrara.streamsentrycore.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal abstract class CoroutineUtil {

    companion object {

        fun <T> executeAsync(
            scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
            onPreExecute: () -> Unit = {},
            doInBackground: () -> T,
            onPostExecute: (T) -> Unit = {},
            executionDelayMs: Long? = null
        ) {
            scope.launch {
                onPreExecute()
                executionDelayMs?.let { delay(it) }
                // This is a direct call, so it runs on the scope's dispatcher, which is the main
                // thread by default; no Job is returned, so the caller cannot cancel or await it.
                val result = doInBackground()
                onPostExecute(result)
            }
        }
    }

}
