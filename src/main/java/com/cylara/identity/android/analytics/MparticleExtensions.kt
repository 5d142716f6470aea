/*
 * Maps this SDK's EventType onto mParticle's EventType, with one matching case for each value.
 */
package com.cylara.identity.android.analytics

import com.cylara.identity.mparticle.EventType

val EventType.asMParticleType: com.mparticle.MParticle.EventType
    get() = when(this) {
        EventType.UserPreference -> com.mparticle.MParticle.EventType.UserPreference
        EventType.Navigation -> com.mparticle.MParticle.EventType.Navigation
    }
