package com.cylara.model.api

import com.cylara.ContentStandInServer
import com.cylara.injection.AppModule
import com.cylara.model.structures.FrontResponse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/** The page-loading chain: config first, then a front through JsonFetcher, cached in the model store. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PageLoadingTest {

    @Test
    fun homeFrontLoadsAfterTheConfigAndIsServedFromCacheWhenTheBackEndIsGone() {
        // The application's start asked for the config; the home front waits for it.
        val loaded = try {
            AppModule.apiManager.loadHomePage().timeout(20, TimeUnit.SECONDS).toBlocking().first()
        } finally {
            server.close()
        }
        assertNotNull(AppModule.modelStore.appConfig.apiUrl)
        assertNull(loaded?.error)
        assertTrue((loaded?.response as FrontResponse).data!!.isNotEmpty())

        // The back end is gone: the feed comes from the model store's cache, marked with the error.
        val cached = AppModule.apiManager.loadHomePage().toBlocking().first()
        assertNotNull(cached?.error)
        assertTrue(cached?.response === loaded.response)
    }

    companion object {
        private lateinit var server: ContentStandInServer

        // Before the application is created, so the config load of its start reaches it and the
        // page loads wait on that one load. (A second config load of the test's own, beside a start-up
        // load that failed, raced it: a load hands its URL to the newest load's subject, so a late
        // fallback URL or a second fetch reached the test's page loads.)
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ContentStandInServer()
        }
    }
}
