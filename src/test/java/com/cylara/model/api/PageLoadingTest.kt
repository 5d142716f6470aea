package com.cylara.model.api

import com.cylara.ContentStandInServer
import com.cylara.injection.AppModule
import com.cylara.model.structures.FrontResponse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The page-loading chain: config first, then a front through JsonFetcher, cached in the model store. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PageLoadingTest {

    @Test
    fun homeFrontLoadsAfterTheConfigAndIsServedFromCacheWhenTheBackEndIsGone() {
        val server = ContentStandInServer()
        val loaded = try {
            val config = AppModule.apiManager.getLoadConfigObs().toBlocking().first()
            assertNotNull(config.apiUrl)
            AppModule.apiManager.loadHomePage().toBlocking().first()
        } finally {
            server.close()
        }
        assertNull(loaded?.error)
        assertTrue((loaded?.response as FrontResponse).data!!.isNotEmpty())

        // The back end is gone: the feed comes from the model store's cache, marked with the error.
        val cached = AppModule.apiManager.loadHomePage().toBlocking().first()
        assertNotNull(cached?.error)
        assertTrue(cached?.response === loaded.response)
    }
}
