package com.cylara.identity.mparticle

/** Where the SDK's analytics go: events, user attributes and the signed-in identity. */
interface EventLogger {
    suspend fun login(identity: UserIdentity)
    suspend fun logout()
    suspend fun updateIdentity(identity: UserIdentity)
    fun updateUserAttributes(attributes: Map<String, String>)
    fun logEvent(name: String, type: EventType, customAttributes: Map<String, String>)
}
