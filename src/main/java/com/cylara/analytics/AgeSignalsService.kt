package com.cylara.analytics

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * Service responsible for resolving user age classification and consent-driven privacy behavior.
 *
 * Responsibilities:
 * - Exposes the current classification ([AgeAudienceClassification]) and resolution state
 *   ([AgeSignalResolutionState]).
 * - Exposes a helper flag [shouldForceOneTrustOptOut] used by the consent/tracking flow.
 *
 * Key behavior:
 * - When the classification is [AgeAudienceClassification.UNDER_18], the flag
 *   [shouldForceOneTrustOptOut] is true.
 *
 * Debug helpers:
 * - A developer override stored in preferences can force classification to
 *   [AgeAudienceClassification.UNDER_18], [AgeAudienceClassification.ADULT], or
 *   [AgeAudienceClassification.UNKNOWN].
 *
 * Integration notes:
 * - Call [initialize] with a context before using the preference-backed functions.
 * - Call [refresh] to resolve the classification.
 * - Use [snapshot] to read the status payload (resolution + classification + debug string + IDs).
 */
object AgeSignalsService {
    /**
     * Holds a DebugAgeOverride name; any other stored text reads back as NONE.
     */
    private const val PREF_KEY_DEBUG_AGE_OVERRIDE = "pref_key_debug_age_override"

    private lateinit var appContext: Context
    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Fields are volatile but written one by one, so a concurrent snapshot may mix values from two
     * refreshes.
     */
    @Volatile
    private var classification: AgeAudienceClassification = AgeAudienceClassification.UNKNOWN

    @Volatile
    private var resolutionState: AgeSignalResolutionState = AgeSignalResolutionState.NOT_REQUESTED

    @Volatile
    private var installId: String? = null

    @Volatile
    private var userStatus: Int? = null

    /**
     * Must run before any preference-backed call, or the lateinit fields throw on first access.
     */
    fun initialize(context: Context) {
        appContext = context.applicationContext
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)
    }

    fun currentClassification(): AgeAudienceClassification = classification

    fun currentResolutionState(): AgeSignalResolutionState = resolutionState

    /**
     * Only UNDER_18 forces opt-out; UNKNOWN and ADULT both return false.
     */
    fun shouldForceOneTrustOptOut(): Boolean = classification == AgeAudienceClassification.UNDER_18

    /**
     * Produces, for example, "NOT_ELIGIBLE - UNKNOWN" when no override is set.
     */
    fun debugDisplayValue(): String = "${resolutionState.name} - ${classification.name}"

    fun snapshot(): AgeSignalsSnapshot = AgeSignalsSnapshot(
        resolutionState = resolutionState,
        classification = classification,
        debugDisplayValue = debugDisplayValue(),
        installId = installId,
        userStatus = userStatus
    )

    /**
     * The value is stored as given; refresh reads it back and falls back to NONE if it is not a
     * DebugAgeOverride name.
     */
    fun setDebugAgeOverride(value: String) {
        sharedPreferences.edit().putString(PREF_KEY_DEBUG_AGE_OVERRIDE, value).apply()
    }

    /**
     * Missing, null or mismatched-case values all resolve to NONE instead of throwing.
     */
    fun getDebugAgeOverride(): DebugAgeOverride {
        val stored = sharedPreferences.getString(PREF_KEY_DEBUG_AGE_OVERRIDE, DebugAgeOverride.NONE.name)
        return try {
            DebugAgeOverride.valueOf(stored ?: DebugAgeOverride.NONE.name)
        } catch (e: IllegalArgumentException) {
            DebugAgeOverride.NONE
        }
    }

    /**
     * onComplete is called synchronously and exactly once, after every field is updated.
     */
    fun refresh(onComplete: (AgeSignalsSnapshot) -> Unit) {
        when (getDebugAgeOverride()) {
            DebugAgeOverride.UNDER_18 -> {
                classification = AgeAudienceClassification.UNDER_18
                resolutionState = AgeSignalResolutionState.RESOLVED
                // A marker install ID so snapshots show which override produced them.
                installId = "debug-under18"
                userStatus = null
                onComplete(snapshot())
                return
            }
            DebugAgeOverride.ADULT -> {
                classification = AgeAudienceClassification.ADULT
                resolutionState = AgeSignalResolutionState.RESOLVED
                installId = "debug-adult"
                userStatus = null
                onComplete(snapshot())
                return
            }
            DebugAgeOverride.UNKNOWN -> {
                classification = AgeAudienceClassification.UNKNOWN
                resolutionState = AgeSignalResolutionState.RESOLVED
                installId = "debug-unknown"
                userStatus = null
                onComplete(snapshot())
                return
            }
            DebugAgeOverride.NONE -> {
                // No override: handled below.
            }
        }

        // Without an override, state is always NOT_ELIGIBLE with UNKNOWN classification and
        // cleared IDs.
        classification = AgeAudienceClassification.UNKNOWN
        resolutionState = AgeSignalResolutionState.NOT_ELIGIBLE
        installId = null
        userStatus = null
        onComplete(snapshot())
    }
}
