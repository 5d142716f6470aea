/*
 * Connects each of the player's change channels to its handler. Every channel is turned into a
 * flow, and consecutive equal values are dropped. Each new value then goes to the matching
 * on…Changed method, inside a coroutine launched in the given scope. All seven collectors run
 * independently, so handlers for different channels may interleave. Cancelling the scope stops
 * every one of them.
 */
package com.solroria.main

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Each call launches a new set of seven collectors, so calling this twice on the same player makes
 * each handler run once per collector.
 */
internal fun AdSupportedPlayer.registerSubscriptions(scope: CoroutineScope) {
    leapChannel
        .asFlow()
        .distinctUntilChanged()
        .onEach { onLeapChanged(it) }
        .launchIn(scope)

    pendingRedirectChannel
        .asFlow()
        .distinctUntilChanged()
        .onEach { onPendingRedirectChanged(it) }
        .launchIn(scope)

    loadedCameraChannel
        .asFlow()
        .distinctUntilChanged()
        .onEach { onLoadedCameraChanged(it) }
        .launchIn(scope)

    cameraNameMapChannel
        .asFlow()
        .distinctUntilChanged()
        .onEach { onCameraNameMapChanged(it) }
        .launchIn(scope)

    availableCCLangsChannel
        .asFlow()
        .distinctUntilChanged()
        .onEach { onAvailableCCLangsChanged(it) }
        .launchIn(scope)

    availableAudioLangsChannel
        .asFlow()
        .distinctUntilChanged()
        .onEach { onAvailableAudioLangsChanged(it) }
        .launchIn(scope)

    shouldRestartChannel
        .asFlow()
        .distinctUntilChanged()
        .onEach { onShouldRestartChanged(it) }
        .launchIn(scope)
}
