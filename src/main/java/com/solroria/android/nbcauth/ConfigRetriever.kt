package com.solroria.android.nbcauth

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.quatelin.leapsdk.authentication.adobepass.AdobeConfig
import com.quatelin.leapsdk.authentication.piano.PianoConfig
import com.solroria.android.nbcauth.model.ConfigPayload

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import okhttp3.OkHttpClient
import okhttp3.Request

internal class ConfigRetriever(val configEndpoint: String) {

    val `config$`: Observable<ConfigPayload>
        get() = toObservable().subscribeOn(Schedulers.io())


    private fun toObservable(): Observable<ConfigPayload> {
        return Observable.create { emitter ->
            emitter.onNext(fetchConfig())
            emitter.onComplete()
        }
    }

    private fun fetchConfig(): ConfigPayload {
        val request = Request.Builder().url(configEndpoint).build()
        val response = OkHttpClient().newCall(request).execute()
        val payload = response.body?.string() ?: error("Error Fetching Config")
        val jsonObject = JsonParser().parse(payload).asJsonObject
        val gson = Gson()
        val pianoConfig = gson.fromJson(jsonObject.get("piano"), PianoConfig::class.java)
        val adobeConfig = gson.fromJson(jsonObject.get("adobePass"), AdobeConfig::class.java)
        response.body?.close()
        return ConfigPayload(pianoConfig, adobeConfig)
    }

}
