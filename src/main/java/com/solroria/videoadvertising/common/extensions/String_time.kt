/*
 * Converts a clock string into total seconds: "1:02:03.5" gives 3600 + 120 + 3.5 = 3723.5, and
 * "2:30" gives 150.
 */
package com.solroria.videoadvertising.common.extensions

fun String.hmsToDouble(): Double {
    return if (contains(":")) {
        val parts = split(":")
        if (parts.size > 2) {
            parts[0].toDouble() * 60 * 60 + parts[1].toDouble() * 60 + parts[2].toDouble()
        } else if (parts.size > 1) {
            parts[0].toDouble() * 60 + parts[1].toDouble()
        } else if (parts.isNotEmpty()) {
            parts[0].toDouble()
        } else {
            0.0
        }
    } else {
        toDouble()
    }
}
