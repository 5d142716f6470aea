/*
 * Wraps a deferred supplier of the DI container, read only when invoked.
 */
package com.sky.core.player.sdk.core

import org.kodein.di.DI

class NetworkStatsProvider(
    private val provideDiWhenReady: () -> DI,
)
