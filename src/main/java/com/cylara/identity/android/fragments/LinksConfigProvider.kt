/*
 * Resolves a LinksConfig from the component's Koin scope on each invocation, so the lookup can be
 * deferred by holding the provider as a plain function.
 */
package com.cylara.identity.android.fragments

import android.content.ComponentCallbacks
import com.cylara.identity.config.LinksConfig
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LinksConfigProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: () -> ParametersHolder
) : () -> LinksConfig {
    @OptIn(KoinInternalApi::class)
    override operator fun invoke(): LinksConfig {
        // A null qualifier selects the unqualified definition.
        return callbacks.getKoinScope().get(LinksConfig::class, qualifier, parameters)
    }
}
