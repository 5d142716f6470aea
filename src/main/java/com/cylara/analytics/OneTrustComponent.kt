/*
 * Holds one OTPublishersHeadlessSDK instance in a process-wide object that starts the consent SDK,
 * shows its preference center and passes consent data to the rest of the app. initialize must run
 * before showPreferenceCenter. getConsentJsString and isUserInUS check for that themselves and
 * return null or false until it has run. Consent reaches AppModule.eventTracker in two ways:
 * through the start callback after a successful start, and through ccpaBroadcastReceiver whenever
 * an intent with a status arrives. getCookieSettingText does not need initialize because it builds
 * its own SDK instance.
 */
package com.cylara.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.Response.OTResponse

object OneTrustComponent {
    private lateinit var otSDK: OTPublishersHeadlessSDK

    private const val CDN_LOCATION = "cdn.cookielaw.org"
    private const val LANGUAGE_CODE = "es"
    private const val COOKIE_SETTING_BUTTON_KEY = "CookieSettingButtonText"
    private const val COUNTRY_US = "US"

    const val EVENT_STATUS_KEY = "OTT_EVENT_STATUS"

    const val CCPA_GROUP_ID = "SPD_BG"

    const val CCPA_KEY = "IABGPP_6_String"
    const val GPP_KEY = "IABGPP_HDR_GppString"
    const val GPP_SID_KEY = "IABGPP_GppSID"

    /**
     * A missing EVENT_STATUS_KEY extra reads as -1 and is only logged. A status of 1 sets consent
     * to true and 0 sets it to false. Any other value, such as 2, is logged and leaves consent
     * unchanged.
     */
    val ccpaBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val status = intent.getIntExtra(EVENT_STATUS_KEY, -1)
            when (status) {
                -1 -> NBCLog.i("ONE_TRUST", "User consent not received for category ${intent.action}")
                0, 1 -> {
                    NBCLog.i("ONE_TRUST", "User consent changed for category ${intent.action}: status = $status")
                    AppModule.eventTracker.setUserConsent(status == 1)
                }
                else ->
                    NBCLog.i("ONE_TRUST", "User consent unknown for category ${intent.action}: status = $status")
            }
        }
    }

    fun initialize() {
        // This is read before startSDK, so the success callback pushes consent only when
        // CCPAString had no value before this start, and only if it is valid by then.
        val ccpaStringNotSet = (CCPAString.value == null)

        // Enabling OT SDK console logs for debugging purposes
        if (AppModule.isDebugMode) {
            OTPublishersHeadlessSDK.enableOTSDKLog(3)
        }

        otSDK = OTPublishersHeadlessSDK(AppModule.context)
        otSDK.startSDK(
            CDN_LOCATION,
            "YOUR_ONETRUST_APP_ID",
            LANGUAGE_CODE,
            null,
            object : OTCallback {
                override fun onSuccess(otSuccessResponse: OTResponse) {
                    NBCLog.i("ONE_TRUST", otSuccessResponse.toString())
                    if (ccpaStringNotSet) {
                        if (CCPAString.isValid()) {
                            AppModule.eventTracker.setUserConsent(CCPAString.userOptedIn)
                        }
                    }

                }

                override fun onFailure(otErrorResponse: OTResponse) {
                    NBCLog.i("ONE_TRUST", otErrorResponse.toString())
                }
            }
        )
    }

    fun showPreferenceCenter(activity: FragmentActivity) {
        // otSDK is lateinit and is not checked here, so initialize must already have run. A null
        // preference center result, for example before the data has downloaded, only logs.
        if (otSDK.getPreferenceCenterData() != null) {
            otSDK.setupUI(activity, 1)
            otSDK.showPreferenceCenterUI(activity)
        } else {
            NBCLog.i("ONE_TRUST", "Unable to download OneTrust SDK data. It should be initialized first.")
        }
    }

    fun getCookieSettingText(context: Context): String {
        // This uses a fresh SDK instance from the given context, not otSDK. A null or empty button
        // text falls back to the do_not_sell string resource.
        return OTPublishersHeadlessSDK(context).getDomainGroupData().optString(COOKIE_SETTING_BUTTON_KEY).takeUnless { it.isNullOrEmpty() } ?: context.resources.getString(R.string.do_not_sell)
    }

    fun getConsentJsString(): String? {
        // This returns null until initialize has assigned otSDK.
        return if (::otSDK.isInitialized) otSDK.getOTConsentJSForWebView() else null
    }

    fun isUserInUS(): Boolean {
        // This is false if otSDK is unassigned, if no download location is known, or if the
        // country is anything other than "US".
        return ::otSDK.isInitialized && otSDK.getLastDataDownloadedLocation()?.country == COUNTRY_US
    }
}
