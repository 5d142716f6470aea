/*
 * Checks DiscoverAdapter by creating and binding a single holder outside any RecyclerView and
 * recording what its clicks post on AppModule.eventBus. A subscriber registered before each test
 * and unregistered after it appends both card event types to posted in the order they arrive. A
 * tap on the card root should post a DicoverCardItemEvent with the module's id. A tap on the
 * headline should post a DicoverCardHeadLineItemEvent carrying the module. A module with no id
 * should post nothing.
 */
package com.cylara.adapters

import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.cylara.fragments.DiscoverFragment
import com.cylara.injection.AppModule
import com.cylara.model.modules.DiscoverModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A Discover card shows its channel and first headline; a tap opens the channel. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class DiscoverAdapterTest {

    /**
     * Arrival order matters: posted[1] is taken to be the headline tap's event because the root
     * tap came first.
     */
    private val posted = mutableListOf<Any>()

    /**
     * The onEvent methods are only called by the bus, so the compiler sees them as unused.
     */
    @Suppress("unused")
    private val subscriber = object {
        fun onEvent(event: DiscoverFragment.DicoverCardItemEvent) { posted += event }
        fun onEvent(event: DiscoverFragment.DicoverCardHeadLineItemEvent) { posted += event }
    }

    @Before
    fun register() = AppModule.eventBus.register(subscriber)

    /**
     * AppModule.eventBus outlives each test, so a subscriber left registered would keep collecting
     * events in later tests.
     */
    @After
    fun unregister() = AppModule.eventBus.unregister(subscriber)

    private fun module(json: String) = AppModule.objectMapper.readValue(json, DiscoverModule::class.java)

    private fun bound(module: DiscoverModule): DiscoverAdapter.CardHolder {
        val adapter = DiscoverAdapter(listOf(module))
        // The bare FrameLayout only serves as the parent for inflation; view type 0 and position 0
        // pick the one module in the list.
        val holder = adapter.onCreateViewHolder(FrameLayout(ApplicationProvider.getApplicationContext()), 0)
        adapter.onBindViewHolder(holder, 0)
        return holder
    }

    @Test
    fun cardOpensItsChannelAndTheHeadlineItsFirstItem() {
        val module = module("""{"id":"deportes","header":"Deportes","items":[{"type":"article","headline":"Gol"}]}""")
        val holder = bound(module)
        assertEquals("Deportes", holder.binding.discoverChannelNameTextView.text.toString())
        assertEquals("Gol", holder.binding.discoverChannelHeadlineTextView.text.toString())

        holder.binding.root.performClick()
        // single() also proves that the root tap posted exactly one event.
        assertEquals("deportes", (posted.single() as DiscoverFragment.DicoverCardItemEvent).id)

        holder.binding.discoverChannelHeadlineTextView.performClick()
        // assertSame requires the very module instance that was bound, not an equal one.
        assertSame(module, (posted[1] as DiscoverFragment.DicoverCardHeadLineItemEvent).module)
    }

    @Test
    fun cardWithoutAnIdGoesNowhere() {
        // This JSON has a header but no id or items; the root tap must post neither event type.
        bound(module("""{"header":"Sin destino"}""")).binding.root.performClick()
        assertEquals(emptyList<Any>(), posted)
    }
}
