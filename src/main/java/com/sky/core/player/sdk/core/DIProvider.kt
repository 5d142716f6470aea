/*
 * The SDK's current root injector, for code that has no other way to reach the graph; CoreSDK
 * sets it each time it builds the dependencies.
 */
package com.sky.core.player.sdk.core

import org.kodein.di.DIAware

internal object DIProvider {
    var kodein: DIAware? = null
}
