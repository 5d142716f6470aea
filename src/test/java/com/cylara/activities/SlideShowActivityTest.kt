/*
 * Drives SlideShowActivity under Robolectric with the main looper paused, in two ways. The first
 * test launches it from the intent that the main activity starts for the gallery-7 link. The
 * second builds it straight from a slideshow JSON extra. Together they check the page count, the
 * progress label on title and photo pages, how the caption header's background changes on expand
 * and collapse, and the chooser intent sent by the share button.
 */
package com.cylara.activities

import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.cylara.ContentStandIn
import com.cylara.EndApp
import com.cylara.R
import com.cylara.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** A slideshow from the start: title page and photos, progress, caption expand/collapse, share. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class SlideShowActivityTest {
    @get:Rule val endApp = EndApp()

    @Test
    fun slideshowPagesCaptionAndShare() {
        val main = PagesRun.start("id=gallery-7")
        var started: Intent? = null
        // PagesRun.until polls the condition and returns whether it came true; the also block
        // keeps the intent because reading nextStartedActivity takes it off the shadow's queue.
        assertTrue(PagesRun.until { shadowOf(main).nextStartedActivity?.also { started = it } != null })
        // setup runs the activity through create, start, resume and visible, so the pager is
        // attached before the looper is advanced.
        val activity = Robolectric.buildActivity(SlideShowActivity::class.java, started).setup().get()
        // With the looper paused, posted work such as loading and binding pages only runs when it
        // is advanced here.
        StartApp.runMainLooper(0.2)

        val pager = activity.findViewById<ViewPager>(R.id.slideshowViewPager)
        val progress = activity.findViewById<android.widget.TextView>(R.id.slideshowProgress)
        assertEquals(4, pager.adapter!!.count) // title page + 3 photos
        // Position 0 is the title page, so no count shows yet.
        assertEquals("", progress.text.toString())
        assertTrue("Fotos: la feria del libro abre sus puertas" in StartApp.visibleTexts(pager))

        // The title page takes position 0, so position 2 is the second of the 3 photos and the
        // label reads "2 de 3".
        pager.currentItem = 2
        StartApp.runMainLooper(0.2)
        assertEquals("2 de 3", progress.text.toString())
        // Pages are looked up by a tag holding their position.
        val page = pager.findViewWithTag<View>(2)
        val header = page.findViewById<View>(R.id.slideshow_header)
        page.findViewById<View>(R.id.expand_button).performClick()
        assertNotNull(header.background) // expanded: the caption sits on the gradient
        page.findViewById<View>(R.id.expand_button).performClick()
        // The toggle is symmetric: a second tap takes the header back to no background.
        assertNull(header.background)

        activity.findViewById<View>(R.id.share).performClick()
        // The share button starts a chooser; the send intent itself travels inside it as
        // EXTRA_INTENT.
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // This class-typed getParcelableExtra overload needs API 33, which the sdk 35 config
        // meets.
        val sent = share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Fotos: la feria del libro abre sus puertas", sent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("http://localhost:8089/fotos/feria-del-libro", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun anEmptyHeadlineTitlePageIsLeftOutOfTheProgress() {
        // Nothing is fetched here: the JSON goes in as the "slideshow" extra, with an empty
        // headline and 2 images.
        val slideshow = """{"type":"slideshow","id":"gallery-8","headline":"","images":[{"id":"a","caption":"uno"},{"id":"b","caption":"dos"}]}"""
        val intent = Intent(ApplicationProvider.getApplicationContext(), SlideShowActivity::class.java).putExtra("slideshow", slideshow)
        val activity = Robolectric.buildActivity(SlideShowActivity::class.java, intent).setup().get()
        // Position 1 reading "1 de 2" shows the empty-headline title page still takes position 0
        // but is not counted. With it counted, position 1 would still be the first photo but the
        // total would differ.
        activity.findViewById<ViewPager>(R.id.slideshowViewPager).currentItem = 1
        StartApp.runMainLooper(0.2)
        assertEquals("1 de 2", activity.findViewById<android.widget.TextView>(R.id.slideshowProgress).text.toString())
    }

    companion object {
        @ClassRule @JvmField val content = ContentStandIn()
    }
}
