/*
 * Error categories carried by the ERRORED and FATALLY_ERRORED player statuses.
 */
package com.solroria.adinsertion

enum class PlayerError {
    NETWORK, OUT_OF_MEMORY, STALL, UNKNOWN
}
