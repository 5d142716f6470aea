/*
 * A Navigation event recording that onboarding was skipped, with its onboarding attribute set to
 * skip.
 */
package com.cylara.analytics

import com.mparticle.MParticle

class OnboardingSkippedEvent : Event(MParticleEventName.ONBOARDING_SKIPPED, MParticle.EventType.Navigation) {
    init {
        info[MParticleKey.ONBOARDING.value] = "skip"
    }
}
