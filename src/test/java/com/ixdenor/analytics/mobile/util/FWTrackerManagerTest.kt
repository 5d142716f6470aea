/*
 * Tests FWTrackerManager against a fake FreeWheel ad context. Context keeps listeners by event
 * type, and its fire() dispatches a synthetic event to them. Every custom id resolves to one
 * temporal Slot holding a single ad with id 42. init registers the manager's listeners. A
 * slotStarted event creates a tracker stored under "customId:adId", later ad events for that pair
 * reach it, and slotEnded stops it. stop() removes every listener. The private trackers map is
 * read by reflection so each test can inspect the tracker it expects.
 */
package com.ixdenor.analytics.mobile.util

import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.freewheel.ad.interfaces.IAdContext
import tv.freewheel.ad.interfaces.IAdInstance
import tv.freewheel.ad.interfaces.IConstants
import tv.freewheel.ad.interfaces.IEvent
import tv.freewheel.ad.interfaces.IEventListener
import tv.freewheel.ad.interfaces.ISlot

@RunWith(RobolectricTestRunner::class)
class FWTrackerManagerTest {

    /**
     * Each event or key name maps to a short string, and the tests fire and fill event data with
     * these same strings.
     */
    private class Constants : IConstants {
        override fun INFO_KEY_SLOT_CUSTOM_ID() = "customId"
        override fun INFO_KEY_AD_ID() = "adId"
        override fun EVENT_SLOT_STARTED() = "slotStarted"
        override fun EVENT_SLOT_ENDED() = "slotEnded"
        override fun EVENT_AD_IMPRESSION() = "impression"
        override fun EVENT_AD_FIRST_QUARTILE() = "firstQuartile"
        override fun EVENT_AD_MIDPOINT() = "midpoint"
        override fun EVENT_AD_THIRD_QUARTILE() = "thirdQuartile"
        override fun EVENT_AD_COMPLETE() = "complete"
        override fun EVENT_AD_PAUSE() = "pause"
        override fun EVENT_AD_RESUME() = "resume"
        override fun EVENT_AD_MUTE() = "mute"
        override fun EVENT_AD_UNMUTE() = "unmute"
        override fun EVENT_AD_VOLUME_CHANGED() = "volume"
        override fun EVENT_ERROR() = "error"
    }

    private inner class Context : IAdContext {
        /**
         * Lists are kept per event type, so the total across all values counts every registration.
         */
        val listeners = mutableMapOf<String, MutableList<IEventListener>>()
        val slot = Slot()
        override fun getConstants() = Constants()
        override fun getAdVolume() = 0.5f
        /**
         * The id is ignored, so any slot lookup returns this one slot.
         */
        override fun getSlotByCustomId(customId: String) = slot
        override fun addEventListener(eventType: String, listener: IEventListener) {
            listeners.getOrPut(eventType) { mutableListOf() }.add(listener)
        }
        override fun removeEventListener(eventType: String, listener: IEventListener) {
            listeners[eventType]?.remove(listener)
        }
        fun fire(type: String, data: HashMap<String, Any>) {
            val event = object : IEvent {
                override fun getType() = type
                override fun getData() = data
            }
            // The list is copied before dispatch, so a listener that removes itself while running
            // cannot disturb the loop. orEmpty() makes a type with no listeners a no-op.
            listeners[type].orEmpty().toList().forEach { it.run(event) }
        }
    }

    private inner class Slot : ISlot {
        /**
         * getBase hands this view to the manager as the slot's base view.
         */
        val view = FrameLayout(ApplicationProvider.getApplicationContext())
        val ad = object : IAdInstance {
            override fun getAdId() = 42
            override fun getParameter(name: String): Any = "fw;a;b;c;d;s1;s2"
            override fun getSlot() = this@Slot
            // A 15.5 s ad. The events only need a plausible duration.
            override fun getDuration() = 15.5
        }
        override fun getSlotType() = IConstants.SlotType.TEMPORAL
        override fun getAdInstances() = listOf<IAdInstance>(ad)
        override fun getBase() = view
    }

    /**
     * Reflection ties this helper to the private field name "trackers" and to its HashMap type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun trackers(manager: FWTrackerManager) =
        FWTrackerManager::class.java.getDeclaredField("trackers").apply { isAccessible = true }
            .get(manager) as HashMap<String, ReactiveVideoTracker>

    @Test
    fun slotStartTracksFirstAdAndPlaybackEventsReachItsTracker() {
        // Viewability is on because the app's start turned it on (NBCApplication starts the SDK).
        assertEquals(AnalyticsState.Mode.ON, AnalyticsState.getInstance().mode)
        val ctx = Context()
        val manager = FWTrackerManager()
        manager.init(ctx)
        // Two slot events and eleven ad events are listened to.
        assertEquals(13, ctx.listeners.values.sumOf { it.size })

        ctx.fire("slotStarted", hashMapOf("customId" to "preroll"))
        // The key joins the custom id and the ad id with a colon: "preroll" and 42 give
        // "preroll:42".
        val tracker = trackers(manager)["preroll:42"] as MoatVideoTracker
        // Ad events carry both the custom id and the ad id, which is how they find their tracker.
        ctx.fire("firstQuartile", hashMapOf("customId" to "preroll", "adId" to 42))
        ctx.fire("complete", hashMapOf("customId" to "preroll", "adId" to 42))
        // Both events are recorded in order, and the first is named as the first-quartile event.
        assertEquals(2, tracker.events.size)
        assertTrue(tracker.events[0].startsWith("AD_EVT_FIRST_QUARTILE"))

        manager.stop()
        // Calling stop removed all 13 registrations.
        assertEquals(0, ctx.listeners.values.sumOf { it.size })
    }

    @Test
    fun aSlotEndingBeforeItsAdCompletesStopsTheAdsTracking() {
        val ctx = Context()
        val manager = FWTrackerManager()
        manager.init(ctx)
        ctx.fire("slotStarted", hashMapOf("customId" to "preroll"))
        val tracker = trackers(manager)["preroll:42"] as MoatVideoTracker
        // The slot ends before its ad fires complete.
        ctx.fire("slotEnded", hashMapOf("customId" to "preroll"))
        // Ending the slot records exactly one event on the tracker, a stop.
        assertTrue(tracker.events.single().startsWith("AD_EVT_STOPPED"))
    }
}
