package com.cylara.network

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class EtagInterceptorTest {
    private val seen = mutableListOf<Request>()
    /**
     * Each test gets a fresh instance, so setting this to 500 does not reach the other test.
     */
    private var nextCode = 200

    /** Answers every call itself, recording what the interceptor sent. */
    private val server = Interceptor { chain ->
        seen += chain.request()
        Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(nextCode).message("x")
            .header("ETag", "\"v1\"").body("{}".toResponseBody()).build()
    }

    private val store = MappedEtagStore()
    private val manager = EtagManager(store)
    private val client = OkHttpClient.Builder().addInterceptor(EtagInterceptor(manager, store)).addInterceptor(server).build()
    private val request = Request.Builder().url("https://api.news.example/front/home").build()

    @Test
    fun sendsTheStoredEtagOnlyOnceConfirmed() {
        client.newCall(request).execute().close()
        client.newCall(request).execute().close()
        assertNull(seen[1].header("If-None-Match"))

        manager.confirmEtag(request)
        client.newCall(request).execute().close()
        assertEquals("\"v1\"", seen[2].header("If-None-Match"))
    }

    @Test
    fun aFailedResponseForgetsTheEtag() {
        client.newCall(request).execute().close()
        manager.confirmEtag(request)
        nextCode = 500
        // This 500 answer makes the confirmed ETag be forgotten, so the next request goes out
        // without it.
        client.newCall(request).execute().close()
        client.newCall(request).execute().close()
        assertNull(seen[2].header("If-None-Match"))
    }
}
