/*
 * Broadcasts SSEvent values through one process-wide shared flow. subscribe collects events in the
 * caller's scope until the returned Job is cancelled, and sendEvent emits from a newly launched
 * coroutine.
 */
package com.calrara.streamsentrycore.util

import com.calrara.streamsentrycore.shared.StreamSentryShared

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal object SSEventBus {
    /**
     * Default settings keep no replay or buffer, so events sent while nobody is subscribed are
     * dropped, and emit waits for every subscriber's block to finish.
     */
    private val _eventFlow = MutableSharedFlow<StreamSentryShared.SSEvent>()

    fun subscribe(scope: CoroutineScope, block: suspend (event: StreamSentryShared.SSEvent) -> Unit): Job =
        _eventFlow.onEach { block(it) }.launchIn(scope)

    fun sendEvent(scope: CoroutineScope = CoroutineScope(Dispatchers.Default), appEvent: StreamSentryShared.SSEvent) {
        // Each call launches its own coroutine, so events from separate sendEvent calls may arrive
        // out of order.
        scope.launch {
            emit(appEvent)
        }
    }

    private suspend fun emit(event: StreamSentryShared.SSEvent) {
        _eventFlow.emit(event)
    }
}
