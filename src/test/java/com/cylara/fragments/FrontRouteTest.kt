/*
 * Runs MainActivity through PagesRun against the class-wide ContentStandIn server and follows the
 * routes that push a FrontFragment: a section's more button, a RouteToHomeOrFrontFragmentEvent
 * with a branding path, and a Discover card. The helpers read the fragment PagesRun reports as
 * pushed and check its visible texts. With the looper paused, PagesRun.until waits out each
 * change. The tests also check that closing a pushed front's marquee changes only that front's
 * list, that the home cover path empties the back stack, and that reselecting the home tab scrolls
 * it to the top.
 */
package com.cylara.fragments

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.cylara.ContentStandIn
import com.cylara.EndApp
import com.cylara.R
import com.cylara.StartApp
import com.cylara.activities.MainActivity
import com.cylara.activities.PagesRun
import com.cylara.injection.AppModule
import com.cylara.web.NBCWebFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowWebView

/**
 * A section front opens from a section's more button, by branding path and from a Discover card
 * (its headline opens its story); the home tab tapped again goes back to its top. On a device
 * without a WebView a front says that the page cannot open.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class FrontRouteTest {
    @get:Rule val endApp = EndApp()

    /**
     * Null while nothing is pushed or the pushed page is not a front, so callers can wait on it.
     */
    private fun front(activity: MainActivity) = PagesRun.pushed(activity) as? FrontFragment

    /**
     * False rather than a crash while no front or view exists yet.
     */
    private fun frontShows(activity: MainActivity, text: String) =
        front(activity)?.view?.let { text in StartApp.visibleTexts(it) } == true

    @Test
    fun sectionMoreButtonOpensItsFrontOverTheHiddenHomeAndTheHomePathGoesBackHome() {
        val activity = PagesRun.start()
        assertTrue(PagesRun.until { "Más deportes" in PagesRun.texts(activity) })

        // findViewsWithText fills the list, and single() also checks that the button text appears
        // just once.
        val more = ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, "Más deportes", View.FIND_VIEWS_WITH_TEXT) }
        more.single().performClick()
        assertTrue(PagesRun.until { frontShows(activity, "Récord de participantes en el maratón de la ciudad") })
        // The home front stays hidden while the section front is shown over it.
        assertFalse(HOME_HERO in PagesRun.texts(activity))
        val toolbar = front(activity)!!.requireView().findViewById<android.view.View>(R.id.toolbar_container)
        // brandings.json: deportes' primary colour
        assertEquals(0xFF0B6E4F.toInt(), (toolbar.background as ColorDrawable).color)

        // Closing the front's marquee takes only the marquee out of its list (the hidden home front takes no part).
        val list = front(activity)!!.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        front(activity)!!.requireView().findViewById<View>(R.id.close).performClick()
        assertTrue(PagesRun.until { !frontShows(activity, "Última hora: se aplaza el clásico por lluvia") })
        // A further looper run lets the list's removal settle before its item count is read.
        StartApp.runMainLooper(0.5)
        assertEquals(2, list.adapter!!.itemCount)
        assertTrue(frontShows(activity, "Récord de participantes en el maratón de la ciudad"))

        // The home cover path pops every pushed front rather than pushing another.
        AppModule.eventBus.post(MainActivity.RouteToHomeOrFrontFragmentEvent("/curation/mobile/noticias/cover"))
        assertTrue(PagesRun.until { activity.supportFragmentManager.backStackEntryCount == 0 })
        assertTrue(PagesRun.until { HOME_HERO in PagesRun.texts(activity) })

        // A second tap on the home tab takes its list back to the top.
        val home = activity.supportFragmentManager.findFragmentByTag("tab_home")!!.requireView()
            .findViewById<RecyclerView>(R.id.recyclerview)
        // Scrolls away from the top; the short looper run lets the scroll apply before the offset
        // is read.
        home.scrollBy(0, 2000)
        StartApp.runMainLooper(0.1)
        assertTrue(home.computeVerticalScrollOffset() > 0)
        // Setting the already-selected item is a reselect, which the home tab answers by scrolling
        // to its top; the longer wait gives that scroll time to finish.
        activity.binding.navigation.selectedItemId = R.id.bottom_nav_home
        assertTrue(PagesRun.until(3.0) { home.computeVerticalScrollOffset() == 0 })
    }

    @Test
    fun brandingPathAndDiscoverCardOpenTheirFronts() {
        val activity = PagesRun.start()
        AppModule.eventBus.post(MainActivity.RouteToHomeOrFrontFragmentEvent("/curation/mobile/noticias/fotos/"))
        assertTrue(PagesRun.until { frontShows(activity, "Un medio aliado publica la lista de premiados") })

        activity.binding.navigation.selectedItemId = R.id.bottom_nav_discover
        val grid = activity.supportFragmentManager.findFragmentByTag("tab_discover")!!.requireView()
            .findViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(PagesRun.until { grid.findViewHolderForAdapterPosition(0) != null })
        // Tapping the card as a whole opens its section front, while its headline, in
        // discoverCardHeadlineOpensItsStory, opens a story.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(PagesRun.until { frontShows(activity, "Récord de participantes en el maratón de la ciudad") })

        // The hidden home tab takes no part when the front's marquee is closed.
        val list = front(activity)!!.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        front(activity)!!.requireView().findViewById<View>(R.id.close).performClick()
        assertTrue(PagesRun.until { !frontShows(activity, "Última hora: se aplaza el clásico por lluvia") })
        StartApp.runMainLooper(0.5)
        assertEquals(2, list.adapter!!.itemCount)
    }

    @Test
    fun aFrontOnADeviceWithoutAWebViewSaysThePageCannotOpen() {
        val activity = PagesRun.start()
        // The current package is kept and put back in finally, so later tests still see a WebView
        // even if this check fails.
        val webView = WebView.getCurrentWebViewPackage()
        try {
            // A null package makes the device look as if it has no WebView installed.
            ShadowWebView.setCurrentWebViewPackage(null)
            AppModule.eventBus.post(MainActivity.RouteToHomeOrFrontFragmentEvent("/curation/mobile/noticias/fotos/"))
            assertTrue(PagesRun.until { frontShows(activity, "No se pudo abrir la página.") })
        } finally {
            ShadowWebView.setCurrentWebViewPackage(webView)
        }
    }

    @Test
    fun discoverCardHeadlineOpensItsStory() {
        val activity = PagesRun.start()
        activity.binding.navigation.selectedItemId = R.id.bottom_nav_discover
        val grid = activity.supportFragmentManager.findFragmentByTag("tab_discover")!!.requireView()
            .findViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(PagesRun.until { grid.findViewHolderForAdapterPosition(0) != null })
        // The headline view's own click opens the story instead of the card's front.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.discover_channel_headline_text_view).performClick()
        assertTrue(PagesRun.until { PagesRun.pushed(activity) != null })
        assertEquals("http://localhost:${content.port}/deportes/final-copa", (PagesRun.pushed(activity) as? NBCWebFragment)?.url)
    }

    companion object {
        private const val HOME_HERO = "El Congreso aprueba el presupuesto del próximo año"
        @ClassRule @JvmField val content = ContentStandIn()
    }
}
