/*
 * Parses a JSON array into SnackItems, shows them through SnackMenuAdapter in a real RecyclerView
 * laid out at 1080 by 1920, clicks the first row and reads what the adapter posted on
 * AppModule.eventBus. A row with a url should post LoadItemByUrl with that url even though it also
 * has an id. A row with only an id should post RouteFrontEvent with that id.
 */
package com.cylara.adapters.component

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.cylara.model.modules.SnackItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A snack menu row opens its url when it has one, else the front of its id. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SnackMenuAdapterTest {

    private val posted = mutableListOf<Any>()

    @Suppress("unused")
    private val subscriber = object {
        fun onEvent(event: MainActivity.LoadItemByUrl) { posted += event }
        fun onEvent(event: MainActivity.RouteFrontEvent) { posted += event }
    }

    @Before
    fun register() = AppModule.eventBus.register(subscriber)

    @After
    fun unregister() = AppModule.eventBus.unregister(subscriber)

    /**
     * Each call builds a fresh list and clicks position 0, so only the first item in the JSON is
     * ever tapped.
     */
    private fun tap(json: String) {
        val items = AppModule.objectMapper.readValue(json, Array<SnackItem>::class.java).toList()
        val list = RecyclerView(ApplicationProvider.getApplicationContext())
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = SnackMenuAdapter(items)
        // Laid out so the rows exist and know their positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // For a list that has not been laid out this returns null, and the !! turns that into a
        // test failure.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    @Test
    fun urlWinsOverId() {
        tap("""[{"id":"deportes","url":"https://www.news.example/a","label":"A"}]""")
        // single() shows that the url row posts LoadItemByUrl alone, with no RouteFrontEvent
        // beside it.
        assertEquals("https://www.news.example/a", (posted.single() as MainActivity.LoadItemByUrl).url)
    }

    @Test
    fun withoutUrlTheIdOpensItsFront() {
        tap("""[{"id":"deportes","label":"Deportes"}]""")
        assertEquals("deportes", (posted.single() as MainActivity.RouteFrontEvent).id)
    }
}
