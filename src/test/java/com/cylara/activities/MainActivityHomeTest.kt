/*
 * Starts the app under Robolectric against the ContentStandIn server and checks the home front:
 * its texts, last-updated chip, hero picture and bottom navigation, the offline screen and its
 * recovery, tab handling across recreation, and an empty section module. Most tests start through
 * PagesRun or StartApp.launchLauncherActivity and then run the main looper in 0.1 s slices until a
 * text appears, since content arrives from background network work.
 */
package com.cylara.activities

import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.cylara.ContentStandIn
import com.cylara.EndApp
import com.cylara.R
import com.cylara.StartApp
import com.cylara.adapters.component.SectionHolder
import com.cylara.application.NBCApplication
import com.cylara.fragments.BaseFrontFragment
import com.cylara.injection.AppModule
import com.cylara.model.modules.SectionModule
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * The app starts through NBCApplication and MainActivity shows the stand-in's home front (without
 * network, its can't-connect screen).
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class MainActivityHomeTest {
    /**
     * Every test here starts MainActivity, so this rule ends its activities and resets the tier
     * after each test.
     */
    @get:Rule val endApp = EndApp()

    // Native graphics so the hero's picture is really decoded; with its text sizes the marquee fits only on a taller screen
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun launcherShowsBottomNavigationAndTheHomeFrontModules() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertTrue(app is NBCApplication)
        // commit rather than apply, so the onboarded flag is written before the launcher activity
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.pref_key_onboarded), true).commit()

        val activity = StartApp.launchLauncherActivity(app, Bundle()) as MainActivity
        var texts = emptyList<String>()
        // Up to 100 slices of 0.1 s (about 10 s); stops once "Deportes" is among the visible
        // texts, after which texts holds that pass's snapshot for the checks below.
        for (i in 0 until 100) {
            StartApp.runMainLooper(0.1)
            texts = StartApp.visibleTexts(activity.window.decorView)
            if ("Deportes" in texts) break
        }

        val nav = activity.findViewById<BottomNavigationView>(R.id.navigation)
        assertEquals(R.id.bottom_nav_home, nav.selectedItemId)
        assertEquals(5, nav.menu.size())
        // Hero, section (with its items) and marquee modules of curation/mobile/noticias/cover
        assertTrue(texts.toString(), "El Congreso aprueba el presupuesto del próximo año" in texts)
        assertTrue(texts.toString(), "La final de copa se jugará a puerta cerrada" in texts)
        assertTrue(texts.toString(), "Última hora: cierre de vías por tormenta" in texts)
        // The front's Last-Modified (the stand-in sends cover.json's modification time) as "UPDATED hh:mm AM"; the
        // chip unfolds and folds away again within one looper pass here, so its text is read, not the visible ones
        val modified = Date(File("stubs/content-server/curation/mobile/noticias/cover.json").lastModified())
        // The expected text depends on cover.json's modification time in the checkout, formatted
        // with a US locale, e.g. a file last changed at 14:05 gives "UPDATED 02:05 PM".
        assertEquals("UPDATED " + SimpleDateFormat("hh:mm aaa", Locale.US).format(modified),
            activity.findViewById<TextView>(R.id.last_updated).text.toString())
        // The chip floats over the list's top, so folded away (1 px wide) it pushes nothing down
        val home = activity.supportFragmentManager.findFragmentByTag("tab_home")!!.requireView()
        // Both views are found within the home tab fragment's view, so the tops compare positions
        // in the same layout.
        assertEquals(home.findViewById<View>(R.id.last_updated).top, home.findViewById<View>(R.id.refresher).top)
        // The hero shows its picture, presupuesto.jpg (solid #2E7D32, give or take JPEG's rounding), served by the stand-in
        val hero = activity.findViewById<ImageView>(R.id.tease_image_view)
        // Waits up to 50 more slices of 0.1 s for the picture to load into the view.
        for (i in 0 until 50) if (hero.drawable !is BitmapDrawable) StartApp.runMainLooper(0.1)
        val pixel = (hero.drawable as BitmapDrawable).bitmap.let { it.getPixel(it.width / 2, it.height / 2) }
        // The sum of the per-channel distances from 0x2E, 0x7D and 0x32 must stay under 12; e.g. a
        // centre pixel of 0x30, 0x7B, 0x33 differs by 2 + 2 + 1 = 5 and passes.
        assertTrue(Integer.toHexString(pixel), abs(Color.red(pixel) - 0x2E) + abs(Color.green(pixel) - 0x7D) + abs(Color.blue(pixel) - 0x32) < 12)
    }

    @Test
    fun withoutNetworkTheHomeShowsTheCantConnectScreen() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // No active network is set before the start, so the first load already sees the device as
        // offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = PagesRun.start()
        assertTrue(PagesRun.until { "Sin conexión a internet." in PagesRun.texts(activity) })
    }

    @Test
    fun theHomeLoadsWhenTheNetworkComesBack() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // Saved so the same network can be restored once the offline screen is showing.
        val online = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        val activity = PagesRun.start()
        assertTrue(PagesRun.until { "Sin conexión a internet." in PagesRun.texts(activity) })
        // The system reports the lost link, then the link back; neither broadcast names any content.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        StartApp.runMainLooper(0.1)
        shadowOf(manager).setActiveNetworkInfo(online)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        assertTrue(PagesRun.until { "El Congreso aprueba el presupuesto del próximo año" in PagesRun.texts(activity) })
    }

    @Test
    fun backAfterRecreationOnAnotherTabGoesToTheHomeTab() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.pref_key_onboarded), true).commit()
        // Built directly rather than through the launcher, so recreate() on the controller is
        // available.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().binding.navigation.selectedItemId = R.id.bottom_nav_watch
        StartApp.runMainLooper(0.2)
        // recreate() destroys the activity and builds a new one from its saved state, so the
        // selected tab must survive the state restore.
        val activity = controller.recreate().get()
        // On a tab other than home, back must select the home tab instead of finishing the
        // activity.
        activity.onBackPressedDispatcher.onBackPressed()
        StartApp.runMainLooper(0.2)
        assertFalse(activity.isFinishing)
        assertEquals(R.id.bottom_nav_home, activity.binding.navigation.selectedItemId)
    }

    @Test
    fun aSectionWithNoItemsBindsWithItsGridHidden() {
        val activity = PagesRun.start()
        // Parsed with the app's own mapper, so the module has the same shape as one read from a
        // front.
        val module = AppModule.objectMapper.readValue("""{"id":"vacia","header":"Vacía","items":[]}""", SectionModule::class.java)
        val view = LayoutInflater.from(activity).inflate(R.layout.tile_section_module, FrameLayout(activity), false)
        // Binds an empty items list; the grid must be hidden rather than left empty.
        SectionHolder(module, BaseFrontFragment.SectionModuleMarginType.NONE, R.layout.tile_section_module, null, false).bind(view)
        assertEquals(View.GONE, view.findViewById<View>(R.id.subitems_recycler_view).visibility)
    }

    companion object {
        @ClassRule @JvmField val content = ContentStandIn()
    }
}
