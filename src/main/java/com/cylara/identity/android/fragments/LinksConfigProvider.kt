package com.cylara.identity.android.fragments

import android.content.ComponentCallbacks
import com.cylara.identity.config.LinksConfig
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LinksConfigProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: () -> ParametersHolder
) : () -> LinksConfig {
    /**
     * Every invocation resolves LinksConfig afresh from the default Koin scope of these callbacks.
     */
    override operator fun invoke(): LinksConfig {
        return callbacks.getDefaultScope().get(LinksConfig::class, qualifier, parameters)
    }
}
