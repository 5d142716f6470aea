/*
 * Tests that UX params applied through UxParamsHelper are kept, so a UIConfigParser built later
 * from only the context reads the banner theme from them. The test checks the colours, the font
 * size and the close-button settings. It also checks that the theme name is read back and that an
 * absent preference-center theme gives null.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lansano.otpublishers.headless.Internal.Helper.UxParamsHelper
import com.lansano.otpublishers.headless.Public.DataModel.OTUXParams
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UIConfigParserTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun appliedUxParamsGiveTheBannerTheme() {
        val ux = JSONObject("""{"UIConfig":{"bannerTheme":{"backgroundColor":"#FFFFFF",
            "buttons":{"closeButtonColor":"#000000","closeButton":{"backgroundColor":"#111111"},
            "acceptAll":{"textColor":"#222222","fontSize":"14"}}}}}""")
        // This must run before the parser is built, since UIConfigParser is given only the context
        // and reads what was applied here.
        assertTrue(UxParamsHelper().applyUxParams(context, OTUXParams(ux, "dark")))
        assertEquals("dark", UxParamsHelper().getUxSdkTheme(context))

        val banner = UIConfigParser(context).bannerProperty!!
        assertEquals("#FFFFFF", banner.backgroundColor)
        assertEquals("#222222", banner.acceptAllButton.textColor)
        // The font size stays the string "14", as it appeared in the JSON.
        assertEquals("14", banner.acceptAllButton.fontProperty.fontSize)
        // A close button with a background colour is nested into the close button colour and shown.
        assertEquals("#000000", banner.closeButtonProperty.backgroundColor)
        // Visibility is kept as the string "true".
        assertEquals("true", banner.closeButtonProperty.buttonProperty.visible)
        // The UIConfig has no preference-center theme, so a fresh parser reports null.
        assertNull(UIConfigParser(context).preferenceCenterTheme)
    }
}
