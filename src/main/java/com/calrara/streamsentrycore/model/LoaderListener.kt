/*
 * Callback pair for a load; success may still carry a ConfigError.
 */
package com.calrara.streamsentrycore.model

interface LoaderListener {

    fun onError(error: ConfigError)
    fun onSuccess(error: ConfigError? = null)

}
