package com.solroria.android.nbcauth.piano

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import com.google.gson.Gson
import com.quatelin.leapsdk.authentication.common.Auth
import com.quatelin.leapsdk.authentication.piano.PianoConfig
import com.quatelin.leapsdk.authentication.piano.PianoService
import com.solroria.android.nbcauth.AuthOperations
import com.solroria.android.nbcauth.ConfigRetriever
import com.solroria.android.nbcauth.model.TokenAndResource

import io.reactivex.Completable
import io.reactivex.Notification
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject

import okhttp3.OkHttpClient

import timber.log.Timber

class PianoAuthOperations(
    val context: Context,
    val deviceConfigEndpoint: String,
    val resourceId: String,
    val pid: String,
    val sourceUrl: String
) : AuthOperations {

    companion object {
        val tokenBucket = ReplaySubject.create<String>()
    }

    private var sharedPreferences: () -> SharedPreferences

    private var pianoService: PianoService? = null
    private var pianoConfig: PianoConfig? = null

    init {
        sharedPreferences = {
            context.getSharedPreferences("com.solroria.androidadinsertion", Context.MODE_PRIVATE)
        }
    }

    override fun logout(): Completable {
        return Completable.create { emitter ->
            sharedPreferences().edit().remove("user-token").commit()
            emitter.onComplete()
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    override fun getToken(): Observable<TokenAndResource> {
        return ConfigRetriever(deviceConfigEndpoint).`config$`
            .take(1)
            .flatMap {
                instantiatePianoService(it.pianoConfig)
            }
            .flatMap {
                resolveAuthTokenRedirectUrl()
            }
            .flatMap {
                retrieveAuthFromLeapSdk(it)
            }
            .flatMap {
                authenticateAsset(it.accessToken)
            }
    }

    private fun instantiatePianoService(pianoConfig: PianoConfig): Observable<PianoConfig> {
        pianoService = PianoService(OkHttpClient(), Gson(), pianoConfig)
        this.pianoConfig = pianoConfig
        return Observable.just(pianoConfig)
    }

    private fun resolveAuthTokenRedirectUrl(): Observable<String> {
        if (pianoService == null) {
            throw IllegalStateException("Error instantiating Piano Service")
        }
        val localSharedPreferences = sharedPreferences()
        if (localSharedPreferences.contains("user-token")) {
            return Observable.just(localSharedPreferences.getString("user-token", ""))
        }
        return retrieveAuthTokenFromLoginActivity(pianoService!!)
    }

    private fun retrieveAuthTokenFromLoginActivity(pianoService: PianoService): Observable<String> {
        return pianoService.login()
            .flatMap { auth ->
                val earlierUrls = PianoAuthOperations.tokenBucket.values.size.toLong()
                Intent(context, PianoLoginActivity::class.java).apply {
                    putExtra(PianoLoginActivity.PIANO_URL_DATA_KEY, auth.loginUri)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(this)
                }
                PianoAuthOperations.tokenBucket.skip(earlierUrls).observeOn(Schedulers.io())
            }
            .doOnEach {
                persistUserToken(it)
            }
    }

    private fun persistUserToken(userToken: Notification<String>?) {
        try {
            userToken?.value?.let {
                sharedPreferences().edit().putString("user-token", it).apply()
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun retrieveAuthFromLeapSdk(redirectUrl: String): Observable<Auth> {
        return pianoService?.getAuthenticationToken(redirectUrl) ?: Observable.error(RuntimeException("Error retreiving auth from leap sdk"))
    }

    private fun authenticateAsset(accessToken: String): Observable<TokenAndResource> {
        return AuthorizeApi(
            OkHttpClient(),
            Gson(),
            pianoConfig ?: throw IllegalStateException("Piano Config not properly retrieved"),
            accessToken,
            resourceId,
            sourceUrl,
            pid
        ).observable().flatMap {
            Observable.just(TokenAndResource(it, resourceId))
        }
    }
}
