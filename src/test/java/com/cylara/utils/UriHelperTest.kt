/*
 * Loads an app config from JSON into the model store, then checks which links UriHelper keeps in
 * the app and which query parameters it adds to a page opened there.
 */
package com.cylara.utils

import android.net.Uri
import com.cylara.injection.AppModule
import com.cylara.model.structures.Config as AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The open-internally rule and the parameters a page opened in the app gets. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class UriHelperTest {

    @Test
    fun excludeListWinsAndTheQueryIsNotMatched() {
        // Every assertion below depends on this allow list, exclude list and parameter map, so the
        // config is set before any call.
        AppModule.modelStore.appConfig = AppModule.objectMapper.readValue(
            """{"stayInAppAllowList":["noticias.example"],"stayInAppExcludeList":["/envivo"],
               "stayInAppUriParameters":{"chromeless":"true"}}""", AppConfig::class.java)
        // Host matching ignores case; an excluded path refuses an allowed host; the allowed host
        // appearing only in another host's query does not count.
        assertTrue(UriHelper.shouldOpenInternally(Uri.parse("https://NOTICIAS.example/politica/nota")))
        assertFalse(UriHelper.shouldOpenInternally(Uri.parse("https://noticias.example/envivo/canal")))
        assertFalse(UriHelper.shouldOpenInternally(Uri.parse("https://otro.example/a?from=noticias.example")))
        // The existing parameter a=1 stays and chromeless=true is appended after it.
        assertEquals("https://noticias.example/nota?a=1&chromeless=true",
            UriHelper.addChromlessStoryParameters(Uri.parse("https://noticias.example/nota?a=1")).toString())
    }
}
