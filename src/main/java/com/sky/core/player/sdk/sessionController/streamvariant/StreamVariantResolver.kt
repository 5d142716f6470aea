/*
 * Builds a StreamVariantResolver through the DI container, passing whether the playout response's
 * streamVariables is null as the Boolean argument to the registered factory.
 */
package com.sky.core.player.sdk.sessionController.streamvariant

import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * StreamVariantResolver is a wrapper for the DI call used when creating a StreamVariantResolver
 */
internal fun StreamVariantResolver(
        playoutResponse: PlayoutResponse,
        di: DI
): StreamVariantResolver {
    val noStreamVariables = playoutResponse.streamVariables == null

    return di.direct.instance<Boolean, StreamVariantResolver>(arg = noStreamVariables)
}
