/*
 * Hands out growing retry delays of 1000 ms, then 2000 ms, then doubling on each call (4000, 8000,
 * ...) until reset() restores the start.
 */
package com.cylara.utils

class ExponentialBackoff {
    private var backoffBase = 0
    private var backoffExp = 1
    var retries = 0
        private set

    fun getRetryBackoffTimeMillis(): Long {
        retries++
        if (backoffBase < 2) {
            backoffBase++
        }

        // From the third retry on, the base stays 2 and the exponent rises with each call.
        if (retries > 2) {
            backoffExp++
        }

        return pow(backoffBase, backoffExp) * 1000L
    }

    fun reset() {
        retries = 0
        backoffBase = 0
        backoffExp = 1
    }

    private fun pow(base: Int, exp: Int): Int {
        var result = 1
        for (i in 1..exp) {
            result *= base
        }
        return result
    }
}
