/*
 * Checks whether a WebView provider package is present. When it is not, it logs, reports a
 * nonfatal and, on request, shows a toast.
 */
package com.cylara.utils

import android.widget.Toast
import androidx.webkit.WebViewCompat
import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog

object WebViewUtils {

    fun isPackageInstalled(showToast: Boolean = false): Boolean {

        // A null current package counts as not installed.
        val valid = WebViewCompat.getCurrentWebViewPackage(AppModule.context) != null
        if (!valid) {
            NBCLog.w("DEBUG", "No WebView installed")
            AppModule.crashManager.reportNonfatal(Throwable("No WebView installed"), "WebView")
            if (showToast) {
                Toast.makeText(AppModule.context, R.string.webview_error, Toast.LENGTH_LONG).show()
            }
        }
        return valid
    }
}
