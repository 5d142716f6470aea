/*
 * Reads the device's Android ID, or returns null when no context is given.
 */
package com.solroria.android.nbcauth.adobe

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.provider.Settings
import com.google.gson.Gson
import com.quatelin.leapsdk.authentication.adobepass.AdobeClientlessService
import com.quatelin.leapsdk.authentication.adobepass.AdobeConfig
import com.quatelin.leapsdk.authentication.adobepass.AuthRequestListener
import com.quatelin.leapsdk.authentication.adobepass.StreamAuthentication
import com.quatelin.leapsdk.authentication.adobepass.api.AuthZTokenAPI
import com.quatelin.leapsdk.authentication.adobepass.api.ShortMediaTokenAPI
import com.quatelin.leapsdk.authentication.common.AdobeAuth
import com.quatelin.leapsdk.authentication.piano.api.ResourcePassNBCXml
import com.solroria.android.nbcauth.AuthOperations
import com.solroria.android.nbcauth.ConfigRetriever
import com.solroria.android.nbcauth.model.TokenAndResource
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject
import okhttp3.OkHttpClient

fun getDeviceId(activity: Context?) : String? {
    return activity?.let {
        Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
    }
}


class AdobeAuthOperations(
    private val context: Context,
    private val deviceConfigEndpoint: String,
    val pid: String,
    val sourceUrl: String,
    val channel: String) : AuthOperations {

    companion object {
        const val QUATELIN = "quatelin"
        var adobeService: AdobeClientlessService? = null
        var adobeConfig: AdobeConfig? = null
        val redirectUrlBucket = ReplaySubject.create<String>()
    }

    override val token: Observable<TokenAndResource> get() =
        ConfigRetriever(deviceConfigEndpoint).`config$`
            .map {
                adobeConfig = it.adobeConfig
                adobeConfig
            }
            .map { AdobeClientlessService(context, it) }
            .map { adobeService = it ; it }
            .flatMap { isSignedIn() } // need to check 'isSignedIn' here to determine if we need to
            // login (show pre-auth) or can jump straight to authorization.
            .flatMap {
                when (it) {
                    true -> {
                        authorizeAsset()
                    }
                    false -> {
                        signIn()
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .flatMap { authorizeAsset(it) }
                    }
                }
            }

    private fun authFromIsSignedIn(): Observable<AdobeAuth> =
        adobeService?.let { service ->
            Observable.create<AdobeAuth> { emitter ->
                service.isSignedIn(QUATELIN, object : AuthRequestListener {
                    override fun onSuccess(adobeAuth: AdobeAuth?) {
                        emitter.onNext(adobeAuth ?: throw IllegalStateException("Adobe Auth From SDK Was Null"))
                        emitter.onComplete()
                    }

                    override fun onError(error: Throwable?) {
                        emitter.tryOnError(RuntimeException("Auth Failed After Web Login"))
                    }
                })
            }
        } ?: Observable.error(RuntimeException("Could not Sign In.  Adobe Service not initialized"))


    internal fun authorizeAsset(loginRedirectUrl: String = "Login Not Needed"): Observable<TokenAndResource> =
        authFromIsSignedIn()
            .flatMap {
                val adobeMediaInfo = StreamAuthentication.AdobeMediaInfo(pid, sourceUrl, QUATELIN, channel)
                makeAuthRequest(it, adobeMediaInfo)
            }

    private fun isSignedIn(): Observable<Boolean> =
        adobeService?.let { service ->
            Single.create<Boolean> { emitter ->
                service.isSignedIn(QUATELIN, object : AuthRequestListener {
                    override fun onSuccess(adobeAuth: AdobeAuth?) {
                        emitter.onSuccess(true)
                    }

                    override fun onError(error: Throwable?) {
                        emitter.onSuccess(false)
                    }
                })
            }.toObservable()
        } ?: Observable.error(RuntimeException("Could not Sign In.  Adobe Service not initialized"))

    private fun performAuthorization(): Observable<TokenAndResource> =
        Observable.just(TokenAndResource(null, null))

    internal fun signIn(): Observable<String> {
        val earlierUrls = redirectUrlBucket.values.size.toLong()
        val intent =  Intent(context, SelectAdobeProviderActivity::class.java).apply {
            putExtra("ASSET_URL", sourceUrl)
            putExtra("RESOURCE_ID", channel)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)

        // the provider selection flow delivers the login redirect url through this subject
        return redirectUrlBucket.skip(earlierUrls).take(1)
    }

    // region Logout

    override fun logout(): Completable =
        ConfigRetriever(deviceConfigEndpoint).`config$`
            .map { AdobeClientlessService(context, checkNotNull(it.adobeConfig)) }
            .flatMapCompletable { adobeService ->
                Completable.create { emitter ->
                    adobeService.isSignedIn(QUATELIN, object : AuthRequestListener {
                        override fun onSuccess(adobeAuth: AdobeAuth?) {
                            adobeService.logout(checkNotNull(adobeAuth).requestorId, object : AuthRequestListener {
                                override fun onSuccess(adobeAuth: AdobeAuth?) {
                                    emitter.onComplete()
                                }

                                override fun onError(error: Throwable?) {
                                    emitter.tryOnError(checkNotNull(error))
                                }
                            })
                        }

                        override fun onError(error: Throwable?) {
                            emitter.tryOnError(checkNotNull(error))
                        }
                    })
                }
            }.onErrorResumeNext { Completable.complete() }


    // endregion

    // helpers
    // region Authorization

    private fun makeAuthRequest(
        adobeAuth: AdobeAuth,
        adobeMediaInfo: StreamAuthentication.AdobeMediaInfo): Observable<TokenAndResource> =
        adobeConfig?.let { config ->

            val requestorId = adobeMediaInfo.requestorId
            val deviceId = getDeviceId(context)
            val client = OkHttpClient()
            val deserializer = Gson()

            val passNBCXml = ResourcePassNBCXml(config.tokenizationUrl, client).observable(adobeMediaInfo.channel, adobeAuth)
            val authZTokenApi = AuthZTokenAPI(client, deserializer, config)

            passNBCXml
                    .flatMap(authZTokenApi.initiate(deviceId, requestorId))
                    .flatMap(authZTokenApi.retrieve(deviceId, requestorId))
                    .flatMap(ShortMediaTokenAPI(config.baseUrl, client, deserializer).obtain(deviceId, requestorId))
                    .subscribeOn(Schedulers.io())
                    .map { TokenAndResource(it.shortMediaToken.serializedToken, it.resourcePassNBCXml) }
        } ?: Observable.error(RuntimeException("Could not make auth request.  Adobe Config not set"))

    // endregion

    private var sharedPreferences: () -> SharedPreferences = { context.getSharedPreferences("com.solroria.androidadinsertion", Context.MODE_PRIVATE) }

}
