/*
 * The resource (the XML that names the channel for authorization) an AdobeAuth is authorized for:
 * GETs it for a channel from the tokenization service and stores it on the auth as
 * resourcePassNBCXml. Written from its one caller (AdobeAuthOperations).
 */
package com.quatelin.leapsdk.authentication.piano.api

import com.quatelin.leapsdk.authentication.common.AdobeAuth
import io.reactivex.Observable
import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

class ResourcePassNBCXml(private val tokenizationUrl: String, private val client: OkHttpClient) {

    fun observable(channel: String, auth: AdobeAuth): Observable<AdobeAuth> = Observable.fromCallable {
        val url = tokenizationUrl.toHttpUrl().newBuilder().addQueryParameter("channel", channel).build()
        client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("resource: HTTP ${response.code}")
            auth.resourcePassNBCXml = response.body!!.string()
        }
        auth
    }
}
