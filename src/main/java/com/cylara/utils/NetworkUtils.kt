/*
 * Resolves where a URL redirects to by requesting it with redirects disabled and reading the
 * Location header of 301 or 302 responses, optionally following the chain recursively. Any failure
 * falls back to returning the URL that was being requested. The Rx wrapper runs the blocking
 * lookup on the IO scheduler.
 */
package com.cylara.utils

import com.cylara.injection.AppModule
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import rx.Single
import rx.schedulers.Schedulers

object NetworkUtils {
    fun getRedirectedUrl(urlString: String, getFinal: Boolean) = getRedirectedUrl(urlString, getFinal, 0)

    /**
     * counter is the depth. Calls with 0 through 8 recurse, so at most ten requests are made, and
     * the tenth level returns its Location unfollowed even if it redirects again.
     */
    private fun getRedirectedUrl(inputUrl: String, getFinal: Boolean, counter: Int): String {
        val crashManager = AppModule.crashManager
        var `is`: InputStream? = null
        var redirectedUrl: String = inputUrl

        try {
            val url = URL(redirectedUrl)
            val urlConnection = url.openConnection() as HttpURLConnection

            urlConnection.instanceFollowRedirects = false
            urlConnection.setRequestProperty("User-Agent", DeviceInfoUtils.getUserAgent())
            urlConnection.connect()
            `is` = urlConnection.inputStream

            if (urlConnection.responseCode == HttpURLConnection.HTTP_MOVED_TEMP || urlConnection.responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                try {
                    // Follow the redirect chain for at most nine more hops
                    redirectedUrl = if (getFinal && counter < 9) {
                        getRedirectedUrl(URL(url, urlConnection.getHeaderField("Location")).toString(), true, counter + 1)
                    } else {
                        // Relative Location values are resolved against the requested URL.
                        URL(url, urlConnection.getHeaderField("Location")).toString()
                    }
                } catch (e: Exception) {
                    crashManager.reportNonfatal(e, "getRedirectedUrl: $inputUrl")
                    redirectedUrl = inputUrl
                }
            }
        } catch (e: Exception) {
            crashManager.reportNonfatal(e, "getRedirectedUrl: $inputUrl")
            redirectedUrl = inputUrl
        } finally {
            IOUtils.closeQuietly(`is`)
        }

        return redirectedUrl
    }

    /**
     * Nothing runs until subscription, and getFinal defaults to a single hop.
     */
    fun rxGetRedirectedUrl(url: String, getFinal: Boolean = false): Single<String?> {
        return Single.create<String?> { onSubscribe -> onSubscribe.onSuccess(getRedirectedUrl(url, getFinal)) }
            .subscribeOn(Schedulers.io())
    }
}
