/*
 * Implements EventLogger on top of IdentityHandler.MParticleIdentity. Login, logout and identity
 * update wrap callback-style calls as suspend functions that return once the callback fires.
 * Attribute updates and event logging are fire-and-forget calls that return at once.
 */
package com.cylara.identity.android.analytics

import com.mparticle.MPEvent
import com.cylara.identity.mparticle.EventLogger
import com.cylara.identity.mparticle.EventType
import com.cylara.identity.mparticle.UserIdentity
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class AndroidEventLogger : EventLogger {
    /**
     * The caller stays suspended until the identity callback runs. If the callback never fires,
     * the caller waits until its coroutine is cancelled.
     */
    override suspend fun login(identity: UserIdentity) =
        suspendCancellableCoroutine {
            IdentityHandler.MParticleIdentity.login(identity) {
                it.resume(Unit)
            }
        }

    override suspend fun logout() =
        suspendCancellableCoroutine {
            IdentityHandler.MParticleIdentity.logout {
                it.resume(Unit)
            }
        }

    override suspend fun updateIdentity(identity: UserIdentity) =
        suspendCancellableCoroutine {
            IdentityHandler.MParticleIdentity.update(identity) {
                it.resume(Unit)
            }
        }

    override fun updateUserAttributes(attributes: Map<String, String>) {
        IdentityHandler.MParticleIdentity.setUserAttributes(attributes)
    }

    override fun logEvent(
        name: String,
        type: EventType,
        customAttributes: Map<String, String>
    ) {
        // When no client is available, the event is dropped silently and nothing is queued.
        val client = IdentityHandler.MParticleIdentity.client ?: return
        // Builds the event from its name, the converted event type and the custom attributes
        // before handing it to the client.
        val event = MPEvent.Builder(name, type.asMParticleType)
            .customAttributes(customAttributes)
            .build()

        client.logEvent(event)
    }
}
