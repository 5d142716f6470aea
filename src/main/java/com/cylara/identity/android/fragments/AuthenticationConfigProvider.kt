/*
 * Supplies an AuthenticationConfig by resolving it from the Koin scope of the given component each
 * time the provider is invoked, so nothing is looked up at construction.
 */
package com.cylara.identity.android.fragments

import android.content.ComponentCallbacks
import com.cylara.identity.config.AuthenticationConfig
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AuthenticationConfigProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: () -> ParametersHolder
) : () -> AuthenticationConfig {
    @OptIn(KoinInternalApi::class)
    override operator fun invoke(): AuthenticationConfig {
        // The parameters lambda is passed along without being called here.
        return callbacks.getKoinScope().get(AuthenticationConfig::class, qualifier, parameters)
    }
}
