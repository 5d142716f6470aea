package com.cylara.fragments

import com.cylara.ContentStandInServer
import com.cylara.R
import com.cylara.StartApp
import com.cylara.activities.MainActivity
import com.cylara.activities.PagesRun
import com.cylara.injection.AppModule
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** Job A7: the watch tab shows the watch API's playlists; a video asks for its playlist's route. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class WatchFragmentTest {

    private val routes = mutableListOf<MainActivity.RoutePlaylistEvent>()

    @Suppress("unused")
    private val listener = object {
        fun onEvent(event: MainActivity.RoutePlaylistEvent) { routes += event }
    }

    @Test
    fun watchTabListsThePlaylistsVideos() {
        val activity = PagesRun.start()
        activity.binding.navigation.selectedItemId = R.id.bottom_nav_watch
        val watch = activity.supportFragmentManager.findFragmentByTag("tab_watch") as WatchFragment
        assertTrue(PagesRun.until {
            StartApp.visibleTexts(watch.requireView()).containsAll(listOf("Lo más visto", "Resumen del día en dos minutos"))
        })
        // The player (part video) is not started here: only the route the tap asks for is checked.
        AppModule.eventBus.unregister(activity)
        AppModule.eventBus.register(listener)
        try {
            val row = watch.requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.playlists_pager)
                .getChildAt(0).let { (it as android.view.ViewGroup).getChildAt(1) as androidx.recyclerview.widget.RecyclerView }
                .findViewHolderForAdapterPosition(0)!!.itemView
            row.performClick()
        } finally {
            AppModule.eventBus.unregister(listener)
        }
        assertEquals("Lo más visto", routes.single().header)
        assertEquals("video-401", routes.single().videos[routes.single().position].id)
    }

    companion object {
        private var server: ContentStandInServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ContentStandInServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.close()
        }
    }
}
