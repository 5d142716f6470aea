/*
 * Lets the user pick a provider and log in, then publishes the resulting redirect URL to a
 * ReplaySubject shared with AdobeAuthOperations. On create it loads the list for the RESOURCE_ID
 * extra off the main thread and shows it. A tap requests a login for that entry and opens
 * LoginToAdobeProviderActivity with the returned redirect URL. On a success result it pushes the
 * captured URL into the subject and finishes. Both requests are held in one CompositeDisposable
 * that is disposed in onDestroy.
 */
package com.solroria.android.nbcauth.adobe

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.AdapterView
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity

import com.quatelin.leapsdk.authentication.adobepass.AdobeClientlessService
import com.quatelin.leapsdk.authentication.adobepass.api.MvpdListAPI
import com.quatelin.leapsdk.authentication.common.AdobeAuth
import com.solroria.android.nbcauth.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject


import timber.log.Timber

internal class SelectAdobeProviderActivity : AppCompatActivity() {
    val disposable = CompositeDisposable()
    /**
     * Because this is a ReplaySubject, a subscriber that attaches after onNext still receives the
     * URL.
     */
    val bucket: ReplaySubject<String> = AdobeAuthOperations.redirectUrlBucket
    /**
     * Read once at construction. If it is null, onCreate finishes at once and no list is loaded.
     */
    val adobeService: AdobeClientlessService? = AdobeAuthOperations.adobeService

    companion object {
        const val RESOURCE_ID = "RESOURCE_ID"
        const val ASSET_URL = "ASSET_URL"
        /**
         * Ties onActivityResult to the login screen started in loadLoginPage.
         */
        private const val REQUEST_CODE_LOGIN = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_adobe_provider)
        adobeService?.let { adobe ->
            val resourceId = intent.getStringExtra(RESOURCE_ID)
            // The list is fetched on the io scheduler and delivered on the main thread, because
            // onMvpds touches views. A load error ends the stream with no items, so the list stays
            // empty.
            disposable.add(
                adobe.getMpvdList(resourceId)
                    .map { it.mvpds }
                    .onErrorResumeNext(Function { Observable.empty() })
                    .doOnError {
                        Timber.e(it, "Error Loading MVPD List")
                        finish()
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        onMvpds(it.toList())
                    }
            )
        } ?: run {
            Timber.e("Adobe Service Not Available")
            finish()
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a success from the login screen is handled. A cancel leaves this screen open for
        // another pick.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == LoginToAdobeProviderActivity.RESULT_CODE_SUCCESS) {
            handleLoginFinished(data)
        }
    }

    private fun handleLoginFinished(data: Intent?) {
        val providerLoginUrl = data?.getStringExtra(LoginToAdobeProviderActivity.PROVIDER_LOGIN_URL)
        Timber.i("Received redirect url: %s", providerLoginUrl)
        // With no URL, nothing is published, but the screen still closes.
        if (providerLoginUrl == null) {
            Timber.e("Redirect URL unavailable")
            finish()
            return
        }

        // The URL is published before finish, so subscribers to the shared subject, even late
        // ones, get it.
        bucket.onNext(providerLoginUrl)
        finish()
    }

    private fun onMvpds(mvpds: List<MvpdListAPI.Mvpd>) {
        val mvpdList: ListView = findViewById(R.id.mvpdList)
        mvpdList.adapter = ProviderAdapter(mvpds, LayoutInflater.from(this@SelectAdobeProviderActivity))
        mvpdList.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, id ->
            val mvpd = parent.getItemAtPosition(position) as MvpdListAPI.Mvpd
            onSelectedMvpd(mvpd)
        }
    }

    private fun onSelectedMvpd(selectedMvpd: MvpdListAPI.Mvpd) {
        // The service is a val, so this guard always gives the same result as the one in onCreate.
        adobeService?.let { adobe ->
            disposable.add(
                adobe.login(selectedMvpd.id, "YOUR_REQUESTOR_ID")
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(Function { Observable.empty() })
                    .doOnError {
                        Timber.e(it, "Error Loading MVPD Login")
                        finish()
                    }
                    .subscribeOn(Schedulers.io())
                    .subscribe {
                        loadLoginPage(it ?: error("Adobe Auth is null"), selectedMvpd)
                    })
        } ?: run {
            Timber.e("Adobe Service Unavailable")
            finish()
        }
    }

    private fun loadLoginPage(auth: AdobeAuth, selectedMvpd: MvpdListAPI.Mvpd) {
        val redirectUrl = auth.redirectUrl
        val intent = Intent(this, LoginToAdobeProviderActivity::class.java)
        intent.putExtra(LoginToAdobeProviderActivity.PROVIDER_LOGIN_URL, redirectUrl)
        // The outcome returns through onActivityResult tagged with REQUEST_CODE_LOGIN.
        startActivityForResult(intent, REQUEST_CODE_LOGIN)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels any list or login request still running, so no callback reaches a
        // destroyed activity.
        disposable.dispose()
    }
}
