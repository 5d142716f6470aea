package com.cylara.identity.mparticle

/** The analytics event categories the SDK uses. */
enum class EventType {
    UserPreference,
    Navigation,
}
