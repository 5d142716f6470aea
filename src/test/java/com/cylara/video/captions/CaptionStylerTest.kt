/*
 * Checks CaptionStyler's font-scale and style setters on a TextView. A scale multiplies the app's
 * caption_font_size dimension, and a user caption style sets the styler's background colour and
 * the view's text colour.
 */
package com.cylara.video.captions

import android.graphics.Color
import android.view.accessibility.CaptioningManager
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cylara.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CaptionStylerTest {

    /**
     * Only backgroundColor has to be supplied; starting it at red lets the second test see it
     * replaced.
     */
    private val styler = object : CaptionStyler {
        override var backgroundColor: Int = Color.RED
    }

    @Test
    fun fontScaleMultipliesTheCaptionFontSize() {
        val view = TextView(ApplicationProvider.getApplicationContext())
        val base = view.resources.getDimension(R.dimen.caption_font_size)

        styler.setCaptionFontScale(view, 1.5f)

        // The 0.01 tolerance absorbs float rounding of base × 1.5.
        assertEquals(base * 1.5f, view.textSize, 0.01f)
    }

    @Test
    fun aUserStyleWithItsOwnColoursReplacesTheAppOnes() {
        val view = TextView(ApplicationProvider.getApplicationContext())
        // The platform's default caption style carries its own colours, which must take the place
        // of the app's.
        val style = CaptioningManager.CaptionStyle.DEFAULT

        styler.setCaptionStyle(view, style)

        assertEquals(style.backgroundColor, styler.backgroundColor)
        assertEquals(style.foregroundColor, view.currentTextColor)
    }
}
