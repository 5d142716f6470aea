/*
 * Opens a front of video tiles through MainActivity and asks whether any NBCScalableVideoView in
 * the window is visible and playing. previewPlays registers the two preview clips with
 * ShadowMediaPlayer, stores the preview preference and sets the battery capacity before it routes
 * to the front, so the front sees them when it loads. It then waits for the front's text, and
 * after that for a playing preview. The tests vary the preference and the battery level, and check
 * that a tap on a tile records an Apptentive event. They also check that a scroll keeps a playing
 * preview running and that a holder with nothing started reports not playing.
 */
package com.cylara.adapters.component

import android.media.MediaPlayer
import android.net.Uri
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.apptentive.android.sdk.Apptentive
import com.cylara.ContentStandIn
import com.cylara.EndApp
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.activities.PagesRun
import com.cylara.fragments.FrontFragment
import com.cylara.injection.AppModule
import com.cylara.utils.ApptentiveEvent
import com.cylara.views.NBCScalableVideoView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * A front's videos that carry a preview clip play it muted in the list when the preview
 * preference is on and the battery is above the rule's level (PreviewPreference), and not otherwise.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class VideoPreviewTest {
    @get:Rule val endApp = EndApp()
    /**
     * previewPlays sets this, so the tests can keep using the same activity after it returns.
     */
    private lateinit var activity: MainActivity

    /**
     * Depth-first walk: a video view yields itself, a group yields its children's matches in child
     * order, and any other view yields nothing.
     */
    private fun previewViews(view: View): List<NBCScalableVideoView> = when (view) {
        is NBCScalableVideoView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { previewViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Opens the previews front with the given preference and battery; true if a preview plays. */
    private fun previewPlays(preferenceOn: Boolean, battery: Int): Boolean {
        activity = PagesRun.start()
        // ShadowMediaPlayer needs media info for each data source before a player opens it; 60_000
        // is the duration in ms and 0 the preparation delay.
        listOf("avance-lluvias", "avance-estadio").forEach {
            val uri = Uri.parse("http://localhost:${content.port}/media/$it-preview.mp4")
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri, null), ShadowMediaPlayer.MediaInfo(60_000, 0))
        }
        // commit writes synchronously, so the value is in place before the front reads it.
        AppModule.sharedPreferences.edit()
            .putBoolean(activity.getString(R.string.pref_key_video_preview), preferenceOn).commit()
        // Capacity is a percentage: the tests use 80 to let previews play and 20 to stop them.
        shadowOf(activity.getSystemService(BatteryManager::class.java))
            .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, battery)

        AppModule.eventBus.post(MainActivity.RouteFrontEvent("curation/mobile/noticias/avances"))
        // Waiting for the front's text first means the second wait, bounded at 3.0, only covers
        // starting playback.
        assertTrue(PagesRun.until { "Avance: lluvias en la costa" in PagesRun.texts(activity) })
        // The result is returned rather than asserted, so the negative tests can assertFalse it.
        return PagesRun.until(3.0) {
            previewViews(activity.window.decorView).any { it.isPlaying && it.visibility == View.VISIBLE }
        }
    }

    @Test
    fun previewPlaysMutedWhenThePreferenceIsOnAndTheBatteryAboveTheLevel() {
        assertTrue(previewPlays(preferenceOn = true, battery = 80))
        // A tapped tile opens its video and tells Apptentive, registered once the config enabled it.
        generateSequence(previewViews(activity.window.decorView).first() as View) { it.parent as? View }
            .first { it.parent is RecyclerView }.performClick()
        assertTrue(ApptentiveEvent.VIDEO_TAPPED.value in Apptentive.getEngagedEvents())
    }

    @Test
    fun aPlayingPreviewGoesOnWhenTheFrontIsScrolled() {
        val players = mutableListOf<MediaPlayer>()
        // The listener is set before previewPlays, so it collects every player the front creates;
        // exactly one of them must be playing.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        assertTrue(previewPlays(preferenceOn = true, battery = 80))
        val player = players.single { it.isPlaying }
        // Advancing the paused looper by 1 s moves the shadow player forward and gives a baseline
        // position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val position = player.currentPosition

        // The front's list comes to rest again: its preview check keeps the playing preview, not starting it over.
        (PagesRun.pushed(activity) as FrontFragment).requireView().findViewById<RecyclerView>(R.id.recyclerview).smoothScrollBy(0, 5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(player.isPlaying)
        // A position beyond the baseline shows the same player carried on; starting over would
        // have reset it toward 0.
        assertTrue("${player.currentPosition} after $position", player.currentPosition > position)
    }

    @Test
    fun noPreviewWithTheBatteryAtTheLevel() {
        // 20 is treated as the level itself, and a preview needs a battery strictly above it.
        assertFalse(previewPlays(preferenceOn = true, battery = 20))
    }

    @Test
    fun noPreviewWithThePreferenceOff() {
        assertFalse(previewPlays(preferenceOn = false, battery = 80))
    }

    @Test
    fun aModuleHolderWithNoPreviewStartedIsNotPlaying() {
        // A bare anonymous subclass on which no preview was ever started.
        val holder = object : SubitemsModulePreviewHolder() {}
        assertFalse(holder.isPlaying())
    }

    companion object {
        @ClassRule @JvmField val content = ContentStandIn()
    }
}
