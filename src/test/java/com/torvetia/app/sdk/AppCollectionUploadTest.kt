/*
 * Runs the measurement SDK under Robolectric with its collection URL pointed at a local HTTP
 * server. It checks that a metadata record is sent with appid, event and timing fields and then
 * leaves the pending records. It also checks that nothing is sent after the user opts out.
 */
package com.torvetia.app.sdk

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Pings of the measurement SDK reach a collection server through the pending uploader, scheduler and request manager. */
@RunWith(RobolectricTestRunner::class)
class AppCollectionUploadTest {

    @Test
    fun recordsAreSentStampedAndNothingAfterTheOptOut() {
        val received = LinkedBlockingQueue<String>()
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/collect") { exchange ->
            received += URLDecoder.decode(exchange.requestURI.rawQuery, "UTF-8")
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        try {
            val context = ApplicationProvider.getApplicationContext<Context>()
            // sfcode supplies the collection URL, and the event listener ignores its calls.
            val sdk = AppSdk(context, JSONObject().put("appid", "APP3")
                .put("sfcode", "http://localhost:${server.address.port}/collect")) { _, _, _ -> }
            sdk.loadMetadata(JSONObject().put("section", "deportes"))

            // poll returns null after 10 s without a ping, and !! then fails the test.
            val ping = received.poll(10, TimeUnit.SECONDS)!!
            assertTrue(ping, ping.startsWith("appid=APP3&event=metadata {\"section\":\"deportes\"}&sendtime="))
            // The ping must end with numeric sendtime and vtoff fields.
            assertTrue(ping, Regex("sendtime=\\d+&vtoff=\\d+$").containsMatchIn(ping))
            // Sent once: the record leaves the pending table when the answer comes.
            for (i in 0 until 50) if (sdk.appContext.database.recordCount > 0) Thread.sleep(100)
            // The loop above waits at most 50 × 100 ms, about 5 s, for the count to drop before
            // this check.
            assertEquals(0L, sdk.appContext.database.recordCount)

            sdk.userOptOut("nielsenappsdk://1")
            sdk.play("canal")
            // After the opt-out, no ping may arrive within 2.5 s of the play call.
            assertEquals(null, received.poll(2500, TimeUnit.MILLISECONDS))
        } finally {
            server.stop(0)
        }
    }
}
