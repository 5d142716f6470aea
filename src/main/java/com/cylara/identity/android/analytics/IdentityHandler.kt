/*
 * Passes the current user's identity to mParticle and to LaunchDarkly. MParticleIdentity sends
 * login, logout and modify requests. Each request gets a success listener that resets the retry
 * counter and applies default attributes before the caller's callback runs. It also gets a failure
 * listener that sends the same request again on the main-thread scope after an exponential delay.
 * Attributes set while mParticle has no current user are buffered and written by a later set call
 * that finds one. LDIdentity builds a LaunchDarkly user from the customer id, or else the device
 * id, adds device properties, and blocks until identify finishes.
 */
package com.cylara.identity.android.analytics

import com.launchdarkly.sdk.LDUser
import com.launchdarkly.sdk.LDValue
import com.launchdarkly.sdk.android.LDClient
import com.mparticle.MParticle
import com.mparticle.identity.IdentityApi
import com.mparticle.identity.IdentityApiRequest
import com.mparticle.identity.TaskFailureListener
import com.mparticle.identity.TaskSuccessListener
import com.cylara.identity.Platform
import com.cylara.identity.SharedIdentitySDK
import com.cylara.identity.android.IdentitySDK
import com.cylara.identity.configuration.RemoteConfigProvider
import com.cylara.identity.mparticle.MParticleUserAttribute
import com.cylara.identity.mparticle.UserIdentity
import com.cylara.identity.mparticle.provider.UserIdentityProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.pow

internal object IdentityHandler {

    /**
     * Kotlin's lazy does not cache a thrown exception, so if the SDK is not started, every access
     * throws again until a start lets construction succeed.
     */
    private val identityProvider : UserIdentityProvider by lazy {
        if (!IdentitySDK.isIdentitySdkStarted()) {
            throw IllegalArgumentException("Identity SDK is not initialized yet.")
        }

        UserIdentityProvider()
    }

    /**
     * The main dispatcher runs retries on the main thread, and SupervisorJob keeps one failed
     * retry coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    internal object MParticleIdentity {

        enum class MParticleActionType {
            LOGIN, LOGOUT, IDENTIFY, MODIFY
        }
        // All action types share this counter, and only a success resets it, through complete().
        private var retriesCount = 0
        // Every request built through the customProperties() builder extension adds each entry as
        // a user identity, with the value turned into a string.
        private val customProperties: MutableMap<MParticle.IdentityType, Any> = mutableMapOf()

        //transfer runtime user attribute to temp storage
        //when mparticle system is not initialized
        private val userAttributesStorage = mutableMapOf<String, String>()

        internal val client: MParticle?
            get() = MParticle.getInstance()

        // Each read increments retriesCount, so reading it twice gives two different delays:
        // counts 0 to 5 give 1000, 2000, 4000, 8000, 16000 and 32000 ms, and count 6 gives 64000,
        // which is capped to 32000.
        val backOffTime: Long
            get() = 2.0.pow(retriesCount).times(1000).toLong()
                .coerceAtMost(32000) // Max wait time is 32 seconds
                .also { retriesCount++ }

        // Sends nothing when mParticle has no instance; the listener then runs at once.
        internal fun update(
            identity: UserIdentity?,
            completeListener: () -> Unit
        ) {
            client?.let {
                val request = getAsIdentityRequest(identity)
                //build success listener for future retries
                val succListener = buildTaskSuccess(completeListener)
                // The failure listener carries the same success listener, so a later successful
                // retry still runs completeListener.
                it.Identity().modify(request)
                    .addFailureListener(buildTaskFailure(MParticleActionType.MODIFY, request, succListener))
                    .addSuccessListener(succListener)
            } ?: completeListener()
        }


        internal fun login(
            identity: UserIdentity,
            completeListener: () -> Unit
        ) {
            client?.let {
                val request = getAsIdentityRequest(identity)
                //build success listener for future retries
                val succListener = buildTaskSuccess(completeListener)
                it.Identity().login(request)
                    .addFailureListener(buildTaskFailure(MParticleActionType.LOGIN, request, succListener))
                    .addSuccessListener(succListener)
            } ?: completeListener()
        }

        internal fun logout(
            completeListener: () -> Unit
        ) {
            client?.let {
                // Logout sends no customer id, only the custom-property identities.
                val request = IdentityApiRequest.withEmptyUser()
                    .customProperties()
                    .build()

                //build success listener for future retries
                val succListener = buildTaskSuccess(completeListener)
                it.Identity().logout(request)
                    .addFailureListener(buildTaskFailure(MParticleActionType.LOGOUT, request, succListener))
                    .addSuccessListener(succListener)
            } ?: completeListener()
        }

        internal fun setUserAttributes(userAttributes: Map<String, String>) {
            // This is null when mParticle has no instance or no current user.
            val user = client?.Identity()?.currentUser
            if (user == null) {
                //set transient and consume later, once a current user is available
                userAttributesStorage.putAll(userAttributes)
            } else {
                // On duplicate keys the new values win, because the right-hand map overrides in
                // Kotlin's map plus.
                val combinedMap = userAttributesStorage + userAttributes
                // The buffer is cleared before the writes, so each buffered value is applied once.
                userAttributesStorage.clear()
                if (combinedMap.isNotEmpty())
                   combinedMap.forEach { (key, value) ->
                       user.setUserAttribute(key, value)
                    }
            }
        }

        // There is no retry limit, and failures keep chaining until one succeeds. If mParticle has
        // no instance when a failure arrives, nothing is scheduled and the success listener is
        // never called.
        private fun tryAgain(
            type:MParticleActionType,
            request: IdentityApiRequest,
            succListener: TaskSuccessListener
        ) {
            client?.let {
                scope.launch {
                    delay(backOffTime)
                    // Each attempt attaches a new failure listener, which is how the next retry
                    // gets scheduled.
                    identify(it.Identity(), type, request)
                        .addFailureListener(buildTaskFailure(type, request, succListener))
                        .addSuccessListener(succListener)
                }
            }
        }

        private fun complete() {
            // Clearing the counter here makes the first retry after any later failure wait 1000 ms
            // again.
            retriesCount = 0
            setDefaultUserAttributes()
        }

        private fun buildTaskFailure(
            type: MParticleActionType,
            request: IdentityApiRequest,
            succListener: TaskSuccessListener
        ): TaskFailureListener =
            TaskFailureListener {
                tryAgain(type, request, succListener)
            }

        private fun buildTaskSuccess(block: () -> Unit): TaskSuccessListener =
            TaskSuccessListener {
                // Defaults are applied before the caller's callback, so the callback sees them.
                complete()
                block()
            }

        // Only anonymous users get the default attributes; this reads identityProvider, so it
        // throws if the SDK was never started. A buffered value is no default: it is kept.
        private fun setDefaultUserAttributes() {
            if (identityProvider.isAuthenticated().not()) {
                client?.Identity()?.currentUser?.let {
                    // The user's current attributes merged with the buffered ones are passed in.
                    // The result goes through setUserAttributes, which also writes and clears the
                    // buffer.
                    setUserAttributes(MParticleUserAttribute.getDefaultAttributes(it.userAttributes + userAttributesStorage))
                }
            }
        }

        // This maps the action type to the matching IdentityApi call. IDENTIFY is reachable only
        // here, because no public method starts with it.
        private fun identify(identity: IdentityApi, type: MParticleActionType, request: IdentityApiRequest) =
            when(type) {
                MParticleActionType.LOGIN -> identity.login(request)
                MParticleActionType.LOGOUT -> identity.logout(request)
                MParticleActionType.IDENTIFY -> identity.identify(request)
                MParticleActionType.MODIFY -> identity.modify(request)
            }

        // A null identity gives a request with no customer id.
        private fun getAsIdentityRequest(identity: UserIdentity?): IdentityApiRequest =
            IdentityApiRequest.withEmptyUser()
                .apply {
                    identity?.let {
                        customerId(it.customerId)
                    }
                }
                .customProperties()
                .build()

        // The builder is changed in place and returned, so the call can be chained.
        private fun IdentityApiRequest.Builder.customProperties(): IdentityApiRequest.Builder {
            customProperties.forEach { property ->
                this.userIdentity(property.key, property.value.toString())
            }

            return this
        }
    }

    /**
     * This object provides access to LaunchDarkly user identity and methods to change it if necessary.
     */
    internal object LDIdentity {

        private var isDefaultInstance: Boolean = false
        private val customProperties: MutableMap<String, Any> = mutableMapOf()
        private var savedBrand: String? = null
        private var savedProduct: String?  = null

        /**
         * The getter chooses the client again on each read. With the flag false, it looks up the
         * client registered under RemoteConfigProvider.LD_KEY_NAME.
         */
        internal val client: LDClient
            get() {
                return if (isDefaultInstance) {
                    LDClient.get()
                } else {
                    LDClient.getForMobileKey(RemoteConfigProvider.LD_KEY_NAME)
                }
            }

        /**
         *  Updates user to LaunchDarkly identity provider.
         */
        fun updateIdentity(identity: UserIdentity?, deviceId: String, brand: String, product: String) {
            // Brand and product are stored before identify is called, so they are kept even if
            // identify throws.
            savedBrand = brand
            savedProduct = product

            // get() blocks the calling thread until LaunchDarkly finishes identifying the user.
            client.identify(asLDUser(identity, brand, product, deviceId)).get()
        }

        /**
         * Converts given user identity to LDUser understandable by launch darkly api
         */
        private fun asLDUser(identity: UserIdentity?, brand: String, product: String, deviceId: String): LDUser {
            // The user key is the customer id when an identity is given, otherwise the device id.
            // Custom properties are added before the device properties.
            return (identity
                ?.let { LDUser.Builder(identity.customerId) }
                ?: LDUser.Builder(deviceId))
                            
            .customProperties(customProperties)
            .identityProperties(brand, product)
            .build()
        }

        /**
         * Adds device specific user properties
         */
        private fun LDUser.Builder.identityProperties(brand: String, product: String): LDUser.Builder =
            custom("device-os", Platform.name())
                .custom("brand", brand)
                .custom("product", product)
                .custom("idm-sdk-version", SharedIdentitySDK.version)

        /**
         * Adds custom properties to given user builder
         */
        private fun LDUser.Builder.customProperties(customProperties: Map<String, Any>): LDUser.Builder {

            // Adds custom properties to user
            customProperties.forEach {
                // Values of any type other than Int, Double, Boolean, String or LDValue match no
                // branch and are dropped without error.
                when (it.value) {
                    is Int -> custom(it.key, (it.value as Int))
                    is Double -> custom(it.key, (it.value as Double))
                    is Boolean -> custom(it.key, (it.value as Boolean))
                    is String -> custom(it.key, (it.value as String))
                    is LDValue -> custom(it.key, (it.value as LDValue))
                }
            }

            return this
        }
    }

}
