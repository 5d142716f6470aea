/*
 * What SSController hands the auth manager when it starts sign-in: a failed start is the set-up's
 * error. error is an earlier set-up error (a DRM one) carried along; controller is the controller
 * that started sign-in.
 */
package com.calrara.streamsentrycore

import com.calrara.streamsentrycore.auth.SSAuthManager
import com.calrara.streamsentrycore.model.ConfigError
import com.calrara.streamsentrycore.model.LoaderListener

class InitAuthListener(
    private val loaderListener: LoaderListener,
    val error: ConfigError?,
    val controller: SSController,
) : SSAuthManager.InitAuthManagerCallback {

    override fun onInitializationFailure(configError: ConfigError) {
        loaderListener.onError(configError)
    }
}
