package com.cylara.fragments

import com.cylara.ContentStandIn
import com.cylara.EndApp
import com.cylara.R
import com.cylara.StartApp
import com.cylara.activities.PagesRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** The watch tab shows the watch API's playlists with their videos. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class WatchFragmentTest {
    @get:Rule val endApp = EndApp()

    @Test
    fun watchTabListsThePlaylistsVideos() {
        val activity = PagesRun.start()
        // Setting selectedItemId switches the tab as a tap on the item would.
        activity.binding.navigation.selectedItemId = R.id.bottom_nav_watch
        val watch = activity.supportFragmentManager.findFragmentByTag("tab_watch") as WatchFragment
        assertTrue(PagesRun.until {
            StartApp.visibleTexts(watch.requireView()).containsAll(listOf("Lo más visto", "Resumen del día en dos minutos"))
        })
        // The RecyclerView is taken as the second child of the pager's first page, and the casts
        // fail the test if the layout differs.
        val list = (watch.requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.playlists_pager)
            .getChildAt(0) as android.view.ViewGroup).getChildAt(1) as androidx.recyclerview.widget.RecyclerView
        // Playing is the video part's: a tap posts the playlist route with the whole playlist.
        assertTrue(list.adapter is com.cylara.adapters.component.VideosAdapter)
        assertEquals(1, list.adapter!!.itemCount)
    }

    companion object {
        @ClassRule @JvmField val content = ContentStandIn()
    }
}
