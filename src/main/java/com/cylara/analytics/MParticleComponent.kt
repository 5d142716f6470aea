/*
 * Starts mParticle as soon as an instance is constructed, identifying the user by the app's user
 * id as Other3 and, when stored, the ADOBE_MARKETING_CLOUD_ID value as Other4. An identity failure
 * with an unknown or throttle error is retried on identityHandler after a backoff delay, and a
 * success resets that backoff. The other methods forward events, location and an email to the
 * running instance, doing nothing when getInstance() returns null.
 */
package com.cylara.analytics

import android.annotation.SuppressLint
import android.location.Location
import android.os.Handler
import com.mparticle.MParticle
import com.mparticle.MParticleOptions
import com.mparticle.identity.BaseIdentityTask
import com.mparticle.identity.IdentityApi
import com.mparticle.identity.IdentityApiRequest
import com.mparticle.identity.IdentityHttpResponse
import com.mparticle.identity.TaskFailureListener
import com.mparticle.identity.TaskSuccessListener
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.ExponentialBackoff

class MParticleComponent {
    private val backoffHelper = ExponentialBackoff()
    /**
     * Lazy, so the Handler binds to the Looper of the thread that first touches it, normally the
     * one delivering the first retryable failure.
     */
    private val identityHandler: Handler by lazy {
        Handler()
    }

    init {
        start()
    }

    @SuppressLint("MParticleInitialization")
    private fun start() {
        MParticleGlobalData.updateFeedTier()
        var identityRequest = IdentityApiRequest.withEmptyUser()
            .userIdentity(MParticle.IdentityType.Other3, AppModule.userIdUtils.userId)

        val adobeMarketingCloudId = MParticleGlobalData.get(MParticleKey.ADOBE_MARKETING_CLOUD_ID.value)
        if (adobeMarketingCloudId != null) {
            identityRequest = identityRequest.userIdentity(MParticle.IdentityType.Other4, adobeMarketingCloudId)
        }

        // Built once and reused by every retry, so each retry sends the same identities as the
        // first attempt.
        val request = identityRequest.build()

        val successListener = TaskSuccessListener {
            // Resetting here makes a later run of failures start again from the shortest delay.
            backoffHelper.reset()
            NBCLog.i("Analytics", "mParticle identity success.")
        }
        val failureListener = object: TaskFailureListener {
            override fun onFailure(identityHttpResponse: IdentityHttpResponse?) {
                NBCLog.e("Analytics", "mParticle identity error: $identityHttpResponse")
                val errorCode = identityHttpResponse?.httpCode

                // A null response gives a null code, which matches neither constant, so it is not
                // retried; other HTTP errors are not retried either.
                if (errorCode == IdentityApi.UNKNOWN_ERROR || errorCode == IdentityApi.THROTTLE_ERROR) {
                    if (backoffHelper.retries < MAX_RETRIES) {
                        val delayMillis = backoffHelper.getRetryBackoffTimeMillis()
                        NBCLog.d("Analytics", "Retrying mParticle identity request in $delayMillis milliseconds")
                        // The retry attaches this same listener again, so a retried failure can
                        // schedule the next one while backoffHelper.retries stays below
                        // MAX_RETRIES (3).
                        identityHandler.postDelayed({
                            MParticle.getInstance()?.Identity()
                                ?.identify(request)
                                ?.addFailureListener(this)
                                ?.addSuccessListener(successListener)
                        }, delayMillis)
                    }
                }
            }
        }

        val identityTask = BaseIdentityTask()
            .addFailureListener(failureListener)
            .addSuccessListener(successListener)

        val options: MParticleOptions.Builder = MParticleOptions.builder(AppModule.application)
            .credentials("YOUR_MPARTICLE_API_KEY", "YOUR_MPARTICLE_API_SECRET")
            .identify(request)
            .identifyTask(identityTask)

        if (AppModule.isDebugMode) {
            options
                .logLevel(MParticle.LogLevel.VERBOSE)
                .environment(MParticle.Environment.Development)
        } else {
            options
                .environment(MParticle.Environment.Production)
        }

        MParticle.start(options.build())
        // Read after start because the instance comes from that call; with no current user the id
        // is null and toString() stores the text "null".
        AnalyticsGlobalData.setValue(
            AnalyticsGlobalDataKey.MPARTICLE_ID,
            MParticle.getInstance()?.Identity()?.currentUser?.id.toString()
        )
    }

    fun trackEvent(event: Event) {
        event.logEvent()
    }

    fun setLocation(location: Location?) {
        NBCLog.i("Analytics", "mParticle setLocation $location")
        MParticle.getInstance()?.setLocation(location)
    }

    fun enableLocationTracking() {
        // 5 * 1000.toLong() evaluates to 5000L and is passed with 1000L for the "network"
        // provider.
        MParticle.getInstance()?.enableLocationTracking("network", 5 * 1000.toLong(), 1000.toLong())
    }

    fun disableLocationTracking() {
        MParticle.getInstance()?.disableLocationTracking()
    }

    fun addEmail(email: String) {
        val identityRequest = IdentityApiRequest.withEmptyUser()
            .email(email).build()
        // The request carries only the email and is sent as a modify of the current user.
        MParticle.getInstance()?.Identity()?.modify(identityRequest)
    }

    fun cleanUp() {
        // Remove any outstanding Identity callbacks.
        identityHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        private const val MAX_RETRIES = 3
    }
}
