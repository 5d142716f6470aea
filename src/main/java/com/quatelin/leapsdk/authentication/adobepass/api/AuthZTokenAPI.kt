/*
 * Authorization of a signed-in user for one resource (AdobeAuthOperations' chain): initiate POSTs
 * the resource to the config's authorize path, retrieve GETs the authorization token from its
 * authz token path into the AdobeAuth. Written from its caller; requests signed and shaped as the
 * package's other APIs (requestor and deviceId in the query or form). A failed status ends the
 * chain with an AuthZException-free error carrying the status.
 */
package com.quatelin.leapsdk.authentication.adobepass.api

import com.google.gson.Gson
import com.quatelin.leapsdk.authentication.adobepass.AdobeConfig
import com.quatelin.leapsdk.authentication.adobepass.response.AuthZToken
import com.quatelin.leapsdk.authentication.common.AdobeAuth
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.io.IOException
import java.net.URLEncoder
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

class AuthZTokenAPI(private val client: OkHttpClient, private val gson: Gson, private val config: AdobeConfig) {

    fun initiate(deviceId: String?, requestorId: String): Function<AdobeAuth, Observable<AdobeAuth>> = Function { auth ->
        Observable.fromCallable {
            val uri = config.authorizePath
            val request = Request.Builder()
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", AuthorizationHeader.generateAuthorization("POST", requestorId, uri))
                .url(config.baseUrl + uri)
                .post(FormBody.Builder().add("requestor", requestorId).add("deviceId", deviceId.orEmpty())
                    .add("resource", auth.resourcePassNBCXml.orEmpty()).build())
                .build()
            client.newCall(request).execute().use { if (!it.isSuccessful) throw IOException("authorize: HTTP ${it.code}") }
            auth
        }
    }

    fun retrieve(deviceId: String?, requestorId: String): Function<AdobeAuth, Observable<AdobeAuth>> = Function { auth ->
        Observable.fromCallable {
            val uri = config.authzTokenPath + "?requestor=$requestorId&deviceId=${deviceId.orEmpty()}&resource=" +
                URLEncoder.encode(auth.resourcePassNBCXml.orEmpty(), "UTF-8")
            val request = Request.Builder()
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", AuthorizationHeader.generateAuthorization("GET", requestorId, uri))
                .url(config.baseUrl + uri)
                .get()
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("authz token: HTTP ${response.code}")
                auth.setAuthZToken(gson.fromJson(response.body!!.charStream(), AuthZToken::class.java))
            }
            auth
        }
    }
}
