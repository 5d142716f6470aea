package com.cylara.video

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.cylara.StartApp
import com.cylara.activities.MainActivity
import com.cylara.activities.PagesRun
import com.cylara.adapters.component.ComponentAdapter
import com.cylara.adapters.component.ComponentItem
import com.cylara.fragments.BaseFrontFragment
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Video
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Start-up and waiting helpers shared by the video tests. */
object VideoJobs {

    /** The app from its launcher activity, as an onboarded user, once the home front shows. */
    fun startApp(): MainActivity {
        val activity = PagesRun.start()
        waitFor("home front", 30_000) { StartApp.visibleTexts(activity.window.decorView).takeIf { "Deportes" in it } }
        return activity
    }

    /**
     * Advances the main looper's clock (and with it the players' clocks) by [ms] in small steps,
     * giving the network threads real time to answer.
     */
    fun run(ms: Long) {
        var left = ms
        while (left > 0) {
            val step = minOf(left, 20L)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            Thread.sleep(20)
            left -= step
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the app until [probe] gives a value (at most [maxMs] of app time). */
    fun <T : Any> waitFor(what: String, maxMs: Long = 15_000, probe: () -> T?): T {
        var waited = 0L
        while (waited <= maxMs) {
            probe()?.let { return it }
            run(50)
            waited += 50
        }
        throw AssertionError("Timed out waiting for $what")
    }

    /** A feed video (parsed as the content feeds are) playing [src]. */
    fun video(id: String, title: String, src: String, srt: String? = null, playlist: String? = null): Video {
        val captions = srt?.let { """, "captionLinks": {"srt": "$it"}""" } ?: ""
        val related = playlist?.let { """, "associatedPlaylist": "$it"""" } ?: ""
        val json = """{"type": "video", "id": "$id", "headline": "$title", "url": "https://news.example/$id",
            "duration": "00:00:02", "videoUrl": "$src"$captions$related}"""
        return AppModule.objectMapper.readValue(json, ContentItem::class.java) as Video
    }

    /** The home front's first module shown by [holder], once the list is scrolled to it (as a user scrolls). */
    fun homeModule(activity: MainActivity, holder: Class<out ComponentItem>): View {
        val list = (activity.supportFragmentManager.findFragmentByTag("tab_home") as BaseFrontFragment<*>).recyclerview!!
        val modules = (list.adapter as ComponentAdapter).collector
        val position = (0 until modules.getItemCount()).first { holder.isInstance(modules.getItem(it)) }
        list.scrollToPosition(position)
        return waitFor("the module in the list") { list.findViewHolderForAdapterPosition(position)?.itemView }
    }

    inline fun <reified T : View> find(root: View): T? = findOf(T::class.java, root)

    fun <T : View> findOf(type: Class<T>, root: View): T? {
        if (type.isInstance(root) && root.isAttachedToWindow) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) findOf(type, root.getChildAt(i))?.let { return it }
        return null
    }
}
