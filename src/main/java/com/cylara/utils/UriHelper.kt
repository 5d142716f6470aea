/*
 * Uses lists from the app config to decide whether a link opens inside the app, and adds referrer
 * or configured query parameters to URIs. A config list or map that is missing counts as empty.
 */
package com.cylara.utils

import android.net.Uri
import com.cylara.injection.AppModule

object UriHelper {
    fun shouldOpenInternally(uri: Uri): Boolean {
        val allowList =
            AppModule.modelStore.appConfig.stayInAppAllowList ?: emptyList()
        val excludeList =
            AppModule.modelStore.appConfig.stayInAppExcludeList ?: emptyList()
        // Query and fragment are cleared, so only the rest of the link is checked against the
        // lists.
        val linkToTest = uri.getBaseUri().toString()

        // The exclude list wins, so a link found in both lists opens externally; with no allow
        // list, nothing opens internally.
        return if (NBCStringUtils.listContainsSubstring(linkToTest, excludeList)) {
            false
        } else {
            NBCStringUtils.listContainsSubstring(linkToTest, allowList)
        }
    }

    fun addAppReferrerParameter(uri: Uri): Uri {
        val networkDomainList =
            AppModule.modelStore.appConfig.networkDomainList ?: emptyList()
        val linkToTest = uri.getBaseUri().toString()

        return if (NBCStringUtils.listContainsSubstring(linkToTest, networkDomainList)) {
            uri.appendParameter("cid", "mobile_andr_tlmd_view")
        } else {
            uri
        }
    }

    fun addChromlessStoryParameters(uri: Uri): Uri {
        val params = AppModule.modelStore.appConfig.stayInAppUriParameters ?: emptyMap()
        var uriBuilder = uri
        // Entries are appended in map order. A key that is already in the query gets a second
        // value and is not replaced.
        for (param in params) {
            uriBuilder = uriBuilder.appendParameter(param.key, param.value)
        }
        return uriBuilder
    }

    fun addLocalReferrerParameter(uri: Uri): Uri = uri.appendParameter("ref", "nbcnewsapp")
}
