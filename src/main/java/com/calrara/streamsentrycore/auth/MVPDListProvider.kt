/*
 * Loads the DPIM document: the TV providers (MVPDs) a user may sign in with and the mapping of the
 * sign-in service's error codes to messages. The auth manager starts it and, once it finishes, sets
 * its requestor. The document is kept in the app's files so its path can be handed on.
 */
package com.calrara.streamsentrycore.auth

import android.content.Context
import android.os.AsyncTask
import com.calrara.streamsentrycore.error.SSErrorManager
import com.calrara.streamsentrycore.model.MVPD
import com.calrara.streamsentrycore.shared.StreamSentryShared
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

object MVPDListProvider {

    /**
     * Fetches [url] and reports the providers of its "mvpds" array (id, name) and its "errors"
     * object (code to message). A failed request is sent to SSErrorManager and the listener is not
     * called.
     */
    @Suppress("DEPRECATION")
    class DPIMListAsync(
        private val context: Context,
        private val url: String,
        private val listener: CompletionListener,
    ) : AsyncTask<Void, Void, String?>() {

        interface CompletionListener {
            fun onFinished(list: ArrayList<MVPD>, errors: HashMap<String, String>, path: String)
        }

        private val file = File(context.filesDir, "dpim.json")

        @Deprecated("AsyncTask")
        override fun doInBackground(vararg params: Void?): String? {
            val connection = URL(url).openConnection() as HttpURLConnection
            return try {
                val code = connection.responseCode
                if (code != HttpURLConnection.HTTP_OK) {
                    SSErrorManager.sendErrorDPIMMvpdList(code.toString(), code.toString(), "",
                        StreamSentryShared.SSErrorContentType.Unknown)
                    null
                } else {
                    connection.inputStream.bufferedReader().use { it.readText() }.also { file.writeText(it) }
                }
            } catch (e: java.io.IOException) {
                SSErrorManager.sendErrorDPIMMvpdList("0", "0", e.toString(), StreamSentryShared.SSErrorContentType.Unknown)
                null
            } finally {
                connection.disconnect()
            }
        }

        @Deprecated("AsyncTask")
        override fun onPostExecute(result: String?) {
            result ?: return
            val list = ArrayList<MVPD>()
            val errors = HashMap<String, String>()
            try {
                val document = JsonParser.parseString(result).asJsonObject
                document.getAsJsonArray("mvpds")?.forEach { entry ->
                    val mvpd = entry.asJsonObject
                    list += MVPD(id = mvpd.get("id")?.asString, name = mvpd.get("name")?.asString)
                }
                document.getAsJsonObject("errors")?.entrySet()?.forEach { (code, message) -> errors[code] = message.asString }
            } catch (e: RuntimeException) {
                SSErrorManager.sendErrorDPIMMvpdList("0", "0", e.toString(), StreamSentryShared.SSErrorContentType.Unknown)
                return
            }
            listener.onFinished(list, errors, file.absolutePath)
        }
    }
}
