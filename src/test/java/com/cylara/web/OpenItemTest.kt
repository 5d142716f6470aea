/*
 * Runs MainActivity end to end through PagesRun with a launch argument string, then polls until
 * the expected screen or intent shows up. One ContentStandInServer serves the content for the
 * whole class, and the test URLs are built from BASE. The tests check three kinds of outcome. They
 * check the page pushed as an NBCWebFragment and the URL its WebView loaded. They check the texts
 * shown and mParticle log lines. They check the intents the activity started, for the browser or
 * SlideShowActivity.
 */
package com.cylara.web

import android.content.Intent
import com.cylara.ContentStandInServer
import com.cylara.EndApp
import com.cylara.activities.MainActivity
import com.cylara.activities.PagesRun
import com.cylara.injection.AppModule
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowLog

/** An item opens in the app's web view, the browser or the slideshow, by the rules. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class OpenItemTest {
    @get:Rule val endApp = EndApp()

    /**
     * The safe cast gives null while the page on top is anything other than the web fragment, so
     * it can be used inside a polling condition.
     */
    private fun webPage(activity: MainActivity): NBCWebFragment? = PagesRun.pushed(activity) as? NBCWebFragment

    @Test
    fun storyIdFromTheStartOpensInTheAppWebView() {
        val activity = PagesRun.start("id=story-100")
        assertTrue(PagesRun.until { webPage(activity)?.view != null })
        val web = webPage(activity)!!.view!!.findViewById<android.webkit.WebView>(com.cylara.R.id.webview)
        // The shadow WebView reports the last URL passed to it, which is the story's address under
        // BASE.
        assertEquals("$BASE/noticias/presupuesto-aprobado", shadowOf(web).lastLoadedUrl)
        assertTrue("El Congreso aprueba el presupuesto del próximo año" in PagesRun.texts(activity))
        // The analytics event is only seen as a log line under the mParticle tag, matched by its
        // event-name prefix and the story URL.
        assertTrue(ShadowLog.getLogsForTag("mParticle").any { it.msg.startsWith("event Story Loaded") && "$BASE/noticias/presupuesto-aprobado" in it.msg })
    }

    @Test
    fun unknownIdOpensTheFallbackAndLinksOutsideTheAllowListGoToTheBrowser() {
        // When the id matches nothing, the fallback URL given after the comma is opened instead.
        val activity = PagesRun.start("id=no-such-item,fallback=$BASE/pages/about.html")
        assertTrue(PagesRun.until { webPage(activity) != null })
        assertEquals("$BASE/pages/about.html", webPage(activity)!!.url)

        // Found by its URL (fotos.json), but its host is not in the config's stayInAppAllowList.
        AppModule.eventBus.post(MainActivity.LoadItemByUrl("https://periodico-aliado.example/cultura/premios"))
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept in `started` on the
        // same poll that first sees it.
        assertTrue(PagesRun.until { shadowOf(activity).nextStartedActivity?.also { started = it } != null })
        assertEquals(Intent.ACTION_VIEW, started!!.action)
        assertEquals("https://periodico-aliado.example/cultura/premios", started!!.dataString)
        assertTrue(ShadowLog.getLogsForTag("mParticle").any { it.msg.startsWith("event Exit Link") && "cultura/premios" in it.msg })
    }

    @Test
    fun slideshowIdStartsTheSlideshowScreen() {
        val activity = PagesRun.start("id=gallery-7")
        var started: Intent? = null
        assertTrue(PagesRun.until { shadowOf(activity).nextStartedActivity?.also { started = it } != null })
        assertEquals("com.cylara.activities.SlideShowActivity", started!!.component?.className)
        // The slideshow is passed as a string extra, and the test checks that it contains the
        // gallery's title.
        assertTrue(started!!.getStringExtra("slideshow")!!.contains("Lectura infantil"))
    }

    /**
     * The server is built once before every test in the class runs and closed after all of them,
     * rather than once per test.
     */
    companion object {
        private const val BASE = "http://localhost:8089"
        private var server: ContentStandInServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ContentStandInServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            // The safe call skips close when the server was never assigned.
            server?.close()
        }
    }
}
