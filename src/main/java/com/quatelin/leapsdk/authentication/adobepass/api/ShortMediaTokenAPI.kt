/*
 * The short media token for an authorized resource (AdobeAuthOperations' chain): GETs the media
 * token path of the service at baseUrl for the requestor, device and the AdobeAuth's resource, and
 * stores the parsed ShortMediaToken on it. Written from its caller.
 */
package com.quatelin.leapsdk.authentication.adobepass.api

import com.google.gson.Gson
import com.quatelin.leapsdk.authentication.common.AdobeAuth
import com.quatelin.leapsdk.authentication.common.ShortMediaToken
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.io.IOException
import java.net.URLEncoder
import okhttp3.OkHttpClient
import okhttp3.Request

class ShortMediaTokenAPI(private val baseUrl: String, private val client: OkHttpClient, private val gson: Gson) {

    fun obtain(deviceId: String?, requestorId: String): Function<AdobeAuth, Observable<AdobeAuth>> = Function { auth ->
        Observable.fromCallable {
            val uri = MEDIA_TOKEN_PATH + "?requestor=$requestorId&deviceId=$deviceId&resource=" +
                URLEncoder.encode(auth.resourcePassNBCXml.orEmpty(), "UTF-8")
            val request = Request.Builder()
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", AuthorizationHeader.generateAuthorization("GET", requestorId, uri))
                .url(baseUrl + uri)
                .get()
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("media token: HTTP ${response.code}")
                auth.shortMediaToken = gson.fromJson(response.body!!.charStream(), ShortMediaToken::class.java)
            }
            auth
        }
    }

    companion object {
        const val MEDIA_TOKEN_PATH = "/api/v1/tokens/media"
    }
}
