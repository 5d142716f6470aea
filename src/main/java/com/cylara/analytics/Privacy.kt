package com.cylara.analytics

import com.cylara.injection.AppModule

/** The GPP (Global Privacy Platform) string and section ids the consent SDK stores. */
object Privacy {
    val gpp: String?
        get() = AppModule.sharedPreferences.getString(OneTrustComponent.GPP_KEY, null)

    val gppSid: String?
        get() = AppModule.sharedPreferences.getString(OneTrustComponent.GPP_SID_KEY, null)
}
