/*
 * Launches one coroutine that runs onPreExecute, an optional delay, doInBackground and
 * onPostExecute strictly in that order, and passes the work's result to the last step.
 */
package com.calrara.streamsentrycore.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
                // The work runs on the IO dispatcher (callers do network and Play services look-ups
                // here), then the result goes back to the scope's dispatcher, the main thread by
                // default; no Job is returned, so the caller cannot cancel or await it.
                val result = withContext(Dispatchers.IO) { doInBackground() }
                onPostExecute(result)
            }
        }
    }

}
