/*
 * Forwards every call to AgeSignalsService, so both objects share one state and one preference
 * store; initialize must run before the override getter, override setter or
 * resolveAgeClassification, which read preferences.
 */
package com.cylara.analytics

import android.content.Context

/**
 * Facade that delegates to the [AgeSignalsService] implementation.
 */
object DeclaredAgeRangeService {
    fun initialize(context: Context) {
        AgeSignalsService.initialize(context)
    }

    fun currentClassification(): AgeAudienceClassification = AgeSignalsService.currentClassification()

    fun currentResolutionState(): AgeSignalResolutionState = AgeSignalsService.currentResolutionState()

    fun shouldForceOneTrustOptOut(): Boolean = AgeSignalsService.shouldForceOneTrustOptOut()

    fun debugDisplayValue(): String = AgeSignalsService.debugDisplayValue()

    fun snapshot(): AgeSignalsSnapshot = AgeSignalsService.snapshot()

    /**
     * The raw string is stored unchecked, and any value that is not a DebugAgeOverride name reads
     * back as NONE.
     */
    fun setDebugAgeOverride(value: String) {
        AgeSignalsService.setDebugAgeOverride(value)
    }

    fun getDebugAgeOverride(): DebugAgeOverride = AgeSignalsService.getDebugAgeOverride()

    /**
     * onComplete runs exactly once, synchronously, before this returns.
     */
    fun resolveAgeClassification(onComplete: (AgeSignalsSnapshot) -> Unit) {
        AgeSignalsService.refresh(onComplete)
    }
}
