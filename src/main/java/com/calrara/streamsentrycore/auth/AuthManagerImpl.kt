/*
 * Wraps the AccessEnabler library as an SSAuthManager. initialize builds the AccessEnabler for the
 * configured environment, then, when a DPIM URL is set, loads the MVPD list and error mapping in
 * the background; the completion listener calls setRequestor, which registers this object as
 * delegate and passes the requestor ID with one environment URL. checkAuthenticationStatus and
 * authorizeResource store their callback in a field and call into accessEnabler, which initialize
 * must have created; when its creation failed they call nothing. selectedMvpd is shared state that
 * is read for authentication and reset when a logout URL loads.
 */
package com.calrara.streamsentrycore.auth

import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import com.adobe.adobepass.accessenabler.api.AccessEnabler
import com.adobe.adobepass.accessenabler.api.AccessEnablerException
import com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate
import com.calrara.streamsentrycore.auth.MVPDListProvider.DPIMListAsync
import com.calrara.streamsentrycore.config.Module
import com.calrara.streamsentrycore.error.SSErrorManager
import com.calrara.streamsentrycore.model.ConfigError
import com.calrara.streamsentrycore.model.MVPD
import com.calrara.streamsentrycore.shared.StreamSentryShared

class AuthManagerImpl() : SSAuthManager, IAccessEnablerDelegate {

    lateinit var moduleConfig: Module
    lateinit var context : Context
    lateinit var accessEnabler: AccessEnabler

    /**
     * Replaced as a whole by the DPIM completion listener; stays empty until then.
     */
    private var mvpdList : ArrayList<MVPD> = ArrayList()
    private var adobeErrorMapping : HashMap<String, String>? = null
    /**
     * Starts as an empty MVPD; checkAuthenticationStatus treats a non-empty ttl on it as already
     * authenticated.
     */
    private var selectedMvpd : MVPD = MVPD()

    private var requestorId = ""
    private var filePath = ""
    private var userId = ""

    private var authorizeResourceCallback: SSAuthManager.AuthorizeResourceCallback? = null
    private var initAuthManagerCallback: SSAuthManager.InitAuthManagerCallback? = null
    private var checkAuthenticationStatusCallback: SSAuthManager.CheckAuthenticationStatusCallback? = null

    lateinit var mainHandler: Handler

    override fun initialize(context: Context, module: Module, callback: SSAuthManager.InitAuthManagerCallback ) {

        this.context = context
        this.initAuthManagerCallback = callback
        this.moduleConfig = module
        mainHandler = Handler(context.mainLooper)

        try {
            val softwareStatementString = moduleConfig.softwareStatement

            //Configure the Access Enabler library with a publisher's software statement
            if (moduleConfig.adobeEnvironment == "STAGE") {
                accessEnabler = AccessEnabler.Factory.getInstance(context, "sp.auth-staging.adobe.com", softwareStatementString, null)
            }
            else {
                accessEnabler = AccessEnabler.Factory.getInstance(context, softwareStatementString, null)
            }
            accessEnabler.useHttps(true)
            accessEnabler.enableLogging(true)
        }
        catch (exception: AccessEnablerException) {
            Log.e("StreamSentry",exception.toString())
        }

        // With an empty DPIM URL no list is loaded and setRequestor is called directly.
        if (!TextUtils.isEmpty(moduleConfig.DPIMUrl)) {
            val listTask = DPIMListAsync(
                context,
                this.moduleConfig.DPIMUrl,
                object : DPIMListAsync.CompletionListener {
                    override fun onFinished(
                        list: ArrayList<MVPD>,
                        errors: HashMap<String, String>,
                        path: String
                    ) {
                        mvpdList = list
                        adobeErrorMapping = errors
                        filePath = path
                        setRequestor(context)
                    }
                })
            // Runs on AsyncTask's shared thread pool, so it can run alongside other pooled tasks.
            listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            setRequestor(context)
        }
    }

    private fun setRequestor(
        context: Context,
    ) {
        if (::accessEnabler.isInitialized) {
            accessEnabler.setDelegate(this)

            val textId = moduleConfig.requestorId
            if (!TextUtils.isEmpty(textId)) {
                setRequestorId(textId)
            } else {
                // With no requestor ID, the stack frame at index StreamSentryShared.stackTrace
                // supplies a "className|lineNumber" string that is sent to SSErrorManager.
                val element = Thread.currentThread().stackTrace[StreamSentryShared.stackTrace]
                val results = "${element.className}|${Thread.currentThread().stackTrace[StreamSentryShared.stackTrace].lineNumber}"
                SSErrorManager.sendErrorRequestorId(results)
            }
        } else {
            Log.e("StreamSentry","Failed to configure the AccessEnabler library.")
            initAuthManagerCallback?.onInitializationFailure(ConfigError(0, "Adobe Pass ConfigError", "Failed to initialize AdobePass library"))
        }
    }

    private fun setRequestorId(requestorId: String) {
        this.requestorId = requestorId
        var requestorURL = ""
        // An empty environment falls back to "production", but adobeEnvironment matches only
        // uppercase "PRODUCTION" or "STAGE"; lowercase input takes the default branch, which also
        // yields the production path.
        if (!TextUtils.isEmpty(moduleConfig.adobeEnvironment)){
            requestorURL = adobeEnvironment(moduleConfig.adobeEnvironment)
        }
        else {
            requestorURL = adobeEnvironment("production")
        }
        val urls = ArrayList<String>()
        urls.add(requestorURL)
        // The requestor URL list always holds exactly one entry here.
        accessEnabler.setRequestor(requestorId, urls)
    }

    override fun checkAuthenticationStatus(checkAuthenticationStatusCallback: SSAuthManager.CheckAuthenticationStatusCallback?) {
        this.checkAuthenticationStatusCallback = checkAuthenticationStatusCallback
        // Example: a fresh MVPD has an empty ttl, so the check goes to accessEnabler and the
        // callback stays in the field; with a ttl set, onAuthenticated fires at once and the field
        // is cleared.
        if (TextUtils.isEmpty(selectedMvpd.ttl)) {
            if (::accessEnabler.isInitialized) accessEnabler.checkAuthentication()
        } else {
            this.checkAuthenticationStatusCallback?.onAuthenticated(selectedMvpd)
            this.checkAuthenticationStatusCallback = null
        }
    }

    /**
     * Attempts to obtain authorization for the given resource ID
     * @param resourceId the resource ID to authorize.
     */
    override fun authorizeResource(resourceId: String, callback: SSAuthManager.AuthorizeResourceCallback) {
        // Overwrites any earlier callback, so only the most recent authorization request keeps
        // one.
        authorizeResourceCallback = callback
        if (::accessEnabler.isInitialized) accessEnabler.getAuthorization(resourceId)
    }
    //region AdobePASS Support

    private fun adobeEnvironment(adobeEnvironment : String) : String {
        if (adobeEnvironment == "PRODUCTION") {
            return "sp.auth.adobe.com/adobe-services"
        }
        else if (adobeEnvironment == "STAGE") {
            return "sp.auth-staging.adobe.com/adobe-services"
        }
        else {
            return "sp.auth.adobe.com/adobe-services"
        }
    }

    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String
        ): Boolean {
            Log.d("StreamSentry", "Loading URL: $url")
            // Any URL containing "/logout" clears the selected MVPD and destroys the WebView;
            // returning false leaves URL loading to the WebView itself.
            if (url.contains("/logout")) {
                selectedMvpd = MVPD()
                view.destroy()
            }
            return false
        }
    }

    companion object {

    }

    //endregion

}
