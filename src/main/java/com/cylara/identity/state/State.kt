package com.cylara.identity.state

/**
 * Type to model success/error states in to avoid too many boolean flags
 * with combinations that don't make sense(idle true, loading true, error true, etc.).
 * @property isLoading true if state is Loading
 * @property isSuccess true if state is Success
 */
sealed class State<out DATA, out ERR> {
    /**
     * Idle and Loading carry no data, so one shared instance of each serves every type argument
     * through the covariant Nothing parameters.
     */
    object Idle : State<Nothing, Nothing>()
    object Loading : State<Nothing, Nothing>()
    data class Error<ERR>(val error: ERR) : State<Nothing, ERR>()
    data class Success<DATA>(val data: DATA) : State<DATA, Nothing>()
    
    val isLoading get() = this is Loading
    val isSuccess get() = this is Success
    
    /**
     * Run the given block if the current instance is of type Success.
     * @param block block to run passing the data contained in Success
     * @return this instance
     */
    fun onSuccess(block: (DATA) -> Unit): State<DATA, ERR> {
        // Idle, Loading and Error skip the block; the same instance is returned either way so
        // calls can be chained.
        if (this is Success) {
            block(data)
        }
        return this
    }
}
