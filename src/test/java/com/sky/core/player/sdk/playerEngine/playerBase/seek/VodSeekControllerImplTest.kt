/*
 * Drives VodSeekControllerImpl directly with one watched 10 s pre-roll. seekWithAdBreaks turns a
 * main-content position into a stitched one, reports SEEKING to the state callback and the
 * listeners, and holds the target in seekingToInMillis. handleSeekEvent with a processed seek
 * event then clears that target and reports playerDidSeek in main-content time. Listener calls are
 * kept as name(args) strings.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.seek

import com.comcast.helio.subscription.HelioEventTime
import com.comcast.helio.subscription.SeekEvent
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdOrigin
import com.sky.core.player.addon.common.ads.AdPlayerType
import com.sky.core.player.addon.common.ads.AdPosition
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.ads.AdSource
import com.sky.core.player.addon.common.ads.AdStatus
import com.sky.core.player.addon.common.ads.AdStreamType
import com.sky.core.player.addon.common.ads.AdType
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import com.sky.core.player.sdk.sessionController.StateHistory
import com.sky.core.player.sdk.time.SeekableTimeRange
import java.lang.reflect.Proxy
import java.util.LinkedList
import java.util.Queue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.provider
import org.robolectric.RobolectricTestRunner

/** Seek on a VOD item: main-content positions become stitched ones, watched ad breaks are jumped, listeners hear the seek. */
@RunWith(RobolectricTestRunner::class)
class VodSeekControllerImplTest {

    private val calls = mutableListOf<String>()
    private val listener = Proxy.newProxyInstance(
        PlayerEngineItemListener::class.java.classLoader, arrayOf(PlayerEngineItemListener::class.java),
    ) { _, method, args -> calls += "${method.name}(${args?.joinToString() ?: ""})"; null } as PlayerEngineItemListener

    /**
     * A single watched ad of 10 000 ms at the start of the in-stream timeline.
     */
    private val watchedPreRoll = AdBreakData.Original(
        identifier = "pre",
        ads = listOf(AdData(name = "a", identifier = "a", advertiser = null, duration = 10_000, status = AdStatus.Watched, positionWithinAdBreak = null)),
        totalDuration = 10_000, positionWithinStream = AdPosition(0, 1, AdPositionType.PreRoll),
        playerType = AdPlayerType.Main, streamType = AdStreamType.InStream, startTime = 0,
        eventSource = AdOrigin(AdType.CSAI, AdSource.Freewheel),
    )

    /**
     * The DI holds only a provider of queues of position and flag pairs; provider hands out a new
     * empty LinkedList on each lookup.
     */
    private val controller = VodSeekControllerImpl(DI { bind<Queue<Pair<Long, Boolean>>>() with provider { LinkedList() } })

    @Test
    fun seekSkipsAWatchedPreRollAndReportsTheMainContentPosition() {
        var state: PlayerState? = null
        // 5 s of main content lies at 15 s of the stitched stream, inside the reach of the watched pre-roll's end.
        controller.seekWithAdBreaks(null, 5_000, true, listOf(watchedPreRoll), SeekableTimeRange(0, 60_000), { state = it }, listOf(listener))
        assertEquals(PlayerState.SEEKING, state)
        // 5 000 ms of main content plus the 10 000 ms pre-roll gives 15 000 ms.
        assertEquals(15_000L, controller.seekingToInMillis)
        // Exactly one listener call, with the new state as its only argument.
        assertEquals(listOf("playbackStateChanged(SEEKING)"), calls)

        // Seeking to 0 of the main content lands inside the watched pre-roll: it is jumped past.
        controller.seekWithAdBreaks(null, 0, true, listOf(watchedPreRoll), SeekableTimeRange(0, 60_000), { }, listOf(listener))
        // The target lands 1 050 ms past the pre-roll's 10 000 ms end.
        assertEquals(10_000L + 1050L, controller.seekingToInMillis)

        // Cleared so that only the calls made by handleSeekEvent are checked.
        calls.clear()
        controller.handleSeekEvent(
            SeekEvent(SeekEvent.State.PROCESSED, 0, 25_000, HelioEventTime(0, 25_000)),
            StateHistory(), PlayerState.PLAYING, listOf(watchedPreRoll), listOf(listener), {}, {}, {},
        )
        assertEquals(null, controller.seekingToInMillis)
        // The event's 25 000 ms stitched position less the 10 000 ms pre-roll gives 15 000 ms;
        // other calls may be recorded alongside it.
        assertEquals(true, "playerDidSeek(15000)" in calls)
    }
}
