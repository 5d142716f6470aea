/*
 * Fetches ad-insertion settings with one blocking HTTP POST and pushes them into the player state
 * store. Device, content type, channel, provider and user agent are read from the store's resource
 * once, at construction, and sent as a JSON body. The parsed response is kept in adsModuleData and
 * copied into the resource through its with-setters. It is then dispatched twice: first as a
 * resource update, then as an AdsModuleDataUpdatedAction. execute() blocks the calling thread
 * until the response arrives.
 */
package com.solroria.adinsertion.adsModule

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.solroria.adinsertion.store.PlayerStateActions
import com.solroria.adinsertion.store.PlayerStateStore
import com.solroria.adinsertion.store.actions.AdsModuleDataUpdatedAction
import com.solroria.androidadinsertion.model.adprovider.adsmodule.AdsModuleData

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import timber.log.Timber

class AdsModule(private val store: PlayerStateStore) {
    /**
     * Captured once here, so later resource changes are not reflected in the request body.
     */
    private val resource = store.once.getResource()
    private val channel: String? = resource.getChannel()
    private val provider: String? = resource.getProvider()
    private val device: String? = resource.getDevice()
    private val contentType: String? = resource.getContentType()
    private val userAgent: String? = resource.getUserAgent()
    private var adsModuleData: AdsModuleData? = null

    fun adsModuleCall() {
        val gson =
            GsonBuilder().create()

        // requestBody returns null only when building it throws a NullPointerException; then no
        // request is made.
        if(requestBody() != null) {
            val mediaType = MediaType.parse("application/json; charset=utf-8")
            val body = RequestBody.create(mediaType, requestBody()!!)
            val request = Request.Builder()
                .url("")
                .post(body)
                .build()
            // Any IOException from execute is not caught here and propagates to the caller.
            val response = OkHttpClient().newCall(request).execute()
            if (response.body() == null) {
                Timber.e("Response body for AdsModule is null: Response code is : ${response.code()}")
            } else {
                val json = response.body()!!.string()
                try {
                    adsModuleData = gson.fromJson(
                        json,
                        AdsModuleData::class.java
                    )
                } catch (e: Exception) {
                    // A failed parse leaves adsModuleData as it was before, null on the first
                    // call.
                    Timber.e(e, "Could not parse Json Response from AdModule")
                }
                // The resource update is dispatched before the data action.
                adsModuleData?.run {
                    setPlayerVars(this)
                    store.dispatch(AdsModuleDataUpdatedAction(this))
                }
            }
            // Closing the body releases the connection. This is skipped if anything above throws.
            response.body()?.close()
        }
    }

    private fun setPlayerVars(adsModuleData: AdsModuleData) {
        // apply returns the resource itself, so what gets dispatched is the object getResource
        // returned, not the chain's result.
        val resource = store.once.getResource().apply {
            withMode(adsModuleData.getMode())
                .withProf(adsModuleData.getProf())
                .withAfid(adsModuleData.getAfid())
                .withCsid(adsModuleData.getCsid())
                .withSfid(adsModuleData.getSfid())
                .withMetr(adsModuleData.getMetr())
                .withNw(adsModuleData.getNw())
        }
        store.dispatch(PlayerStateActions.ResourceUpdated(resource))
    }

    fun requestBody(): String? {
        return try {
            val jsonObject = JsonObject()
            // A null field is added as a JSON null rather than being skipped.
            jsonObject.addProperty("device", device)
            jsonObject.addProperty("contentType", contentType)
            jsonObject.addProperty("channel", channel)
            jsonObject.addProperty("provider", provider)
            jsonObject.addProperty("userAgent", userAgent)
            jsonObject.toString()
        } catch (e: NullPointerException) {
            Timber.e(e, "could not create the request for adModule Call")
            null
        }

    }

    /**
     * Last parsed data, null until a response has parsed successfully.
     */
    fun getAdsModuleData() = adsModuleData

}
