package com.cylara.utils

import com.cylara.R
import com.cylara.injection.AppModule
import org.json.JSONObject

/** Fixed values handed to outside SDKs. */
object AppVals {

    /**
     * The Nielsen SDK's set-up values. Built once and shared, so NielsenComponent's debug switch
     * (sfcode dcr-cert) changes this object.
     */
    val nielsenMappings: JSONObject by lazy {
        val context = AppModule.context
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        JSONObject()
            .put("appid", "YOUR_NIELSEN_APP_ID")
            .put("appname", context.getString(R.string.app_name))
            .put("appversion", version ?: "")
            .put("sfcode", "dcr")
    }

    /** Push notification action buttons: mapping key to the button id the notifications carry. */
    fun getDefaultUAMappings(): Map<String, String> = mapOf(
        "buttonId.settings" to "settings",
        "buttonId.share" to "share"
    )
}
