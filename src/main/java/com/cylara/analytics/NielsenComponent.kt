/*
 * Wraps the Nielsen AppSdk: the constructor builds it from AppVals.nielsenMappings, and the page
 * and opt-out calls forward to it. If the JSON step throws, the SDK stays null and every method
 * does nothing, with getUserOptOutURLString returning an empty string.
 */
package com.cylara.analytics

import android.app.Application
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.AppVals
import com.cylara.utils.DebugHelper
import com.torvetia.app.sdk.AppSdk
import de.greenrobot.event.EventBus
import org.json.JSONException
import org.json.JSONObject

class NielsenComponent(application: Application, private val eventBus: EventBus) {
    private var nielsenAppSdk: AppSdk? = null

    init {
        try {
            val jsonObj = AppVals.nielsenMappings
            // Debug builds add two extra keys before the SDK is created.
            if (AppModule.isDebugMode) {
                jsonObj.put("sfcode", "dcr-cert")
                    .put("nol_devDebug", "DEBUG")
            }

            nielsenAppSdk = AppSdk(application, jsonObj) { nielsenErrorCode, nielsenErrorCodeExtended, nielsenErrorCodeDescription ->
                NBCLog.d("Analytics", "Nielsen callback: $nielsenErrorCode: $nielsenErrorCodeExtended: $nielsenErrorCodeDescription")
            }
        } catch (e: JSONException) {
            NBCLog.e("Analytics", "Couldn\u2019t prepare JSONObject for Nielsen", e)
        }
    }

    fun getUserOptOutURLString() = nielsenAppSdk?.userOptOutURLString() ?: ""

    fun trackPage(currPage: String, contextData: Map<String, String>) {
        // Any exception from the map conversion, the SDK or the bus post is logged and swallowed,
        // so a failed page track never reaches the caller.
        try {
            nielsenAppSdk?.loadMetadata(JSONObject(contextData))
            eventBus.post(DebugHelper.MessageEvent("Nielsen trackPage - $currPage"))
            NBCLog.i("Analytics", "Nielsen trackPage $currPage")
        } catch (e: Exception) {
            NBCLog.i("Analytics", "Nielsen failed trackPage $currPage", e)
        }
    }

    fun userOptOut(url: String) {
        nielsenAppSdk?.userOptOut(url)
    }
}
