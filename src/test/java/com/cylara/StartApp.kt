package com.cylara

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import java.io.File

/**
 * The start command (not a test: the name does not end in Test, so only `-Dtest=StartApp` runs it).
 * Starts the content stand-in, lets Robolectric create the manifest's application, launches the
 * manifest's launcher activity with the extras given in `-Dextras=key=value,...` (as a push or the
 * widget sends them: id, fallback, external, openToSettings, internal_intent), runs the main
 * looper for `-Dwait=` seconds (default 8), brings a screen that the app started to the front (or names an
 * intent to outside the app), then prints the top screen's visible texts and writes
 * target/start-app.png. `-Donboarded=true` starts as a user who has finished onboarding.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
class StartApp {

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        if (System.getProperty("onboarded").toBoolean()) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_onboarded), true).commit()
        }
        println("Application: ${app.javaClass.name}")
        // The device has a WebView (fronts and the in-app web page check for one).
        org.robolectric.shadows.ShadowWebView.setCurrentWebViewPackage(
            android.content.pm.PackageInfo().apply { packageName = "com.android.webview" })

        // Frames come as the app's clock moves on, so animations and delayed posts take their time.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        var activity = launchLauncherActivity(app, parseExtras(System.getProperty("extras", "")))
        runClock()
        // The system's part: a screen of the app's own that the app started comes to the front (its clock runs
        // on for it); an intent to outside the app (the browser) is named.
        while (true) {
            val started = shadowOf(app).nextStartedActivity ?: break
            val info = app.packageManager.resolveActivity(started, 0)?.activityInfo
            if (info?.packageName != app.packageName) {
                println("Started outside the app: ${started.action} ${started.dataString ?: ""}")
                continue
            }
            activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity::class.java), started).setup().get()
            runClock()
        }

        println("Screen of ${activity.javaClass.name}:")
        visibleTexts(activity.window.decorView).forEach { println("  $it") }
        val png = writePng(activity.window.decorView, File("target/start-app.png"))
        println("Picture: ${png.absolutePath}")
    }

    /** The app's clock runs -Dwait seconds in 50 ms steps, each also given 50 ms of real time for the background
     *  work (network, pictures), so a slow step (the first layouts) doesn't eat the wait. */
    private fun runClock() = repeat((System.getProperty("wait", "8").toDouble() * 20).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        Thread.sleep(50)
    }

    companion object {
        private var server: ContentStandInServer? = null

        // Before the application is created, so the config request at start-up reaches it.
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ContentStandInServer()
            println("Content stand-in on http://localhost:${server!!.port}/")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.close()
        }

        private val BOOLEAN_EXTRAS = setOf("external", "openToSettings", "internal_intent")

        /** "id=story-100,external=true" -> extras; the flags above are booleans, the rest strings. */
        fun parseExtras(spec: String): Bundle = Bundle().apply {
            spec.split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach { pair ->
                val key = pair.substringBefore('=')
                val value = pair.substringAfter('=', "")
                if (key in BOOLEAN_EXTRAS) putBoolean(key, value.toBoolean()) else putString(key, value)
            }
        }

        /** The activity the manifest declares for MAIN/LAUNCHER, started with the extras. */
        fun launchLauncherActivity(app: Application, extras: Bundle): Activity {
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            val info = app.packageManager.queryIntentActivities(launch, 0).firstOrNull()?.activityInfo
                ?: error("The manifest declares no launcher activity")
            val cls = Class.forName(info.name).asSubclass(Activity::class.java)
            val intent = Intent(launch).setClassName(app.packageName, info.name).putExtras(extras)
            return Robolectric.buildActivity(cls, intent).setup().get()
        }

        /** Runs the main looper while background work (network) finishes and posts back. */
        fun runMainLooper(seconds: Double) {
            val end = System.nanoTime() + (seconds * 1e9).toLong()
            while (System.nanoTime() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            shadowOf(Looper.getMainLooper()).idle()
        }

        /**
         * The shown TextViews' texts and, where Compose draws (a RootForTest view), its placed Text nodes'. Compose
         * lays out content changed since its view's last layout when it draws, and Robolectric's frames never draw
         * the window, so each root is laid out first (as a draw would).
         */
        @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
        fun visibleTexts(view: View): List<String> {
            val out = mutableListOf<String>()
            fun walkCompose(n: SemanticsNode) {
                if (!n.layoutInfo.isPlaced) return
                (n.config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)))
                    .filter { it.isNotBlank() }.forEach { out += it.text.replace('\n', ' ') }
                n.children.forEach { walkCompose(it) }
            }
            fun walk(v: View) {
                if (!v.isShown) return
                if (v is TextView && v.text.isNotBlank()) out += v.text.toString().replace('\n', ' ')
                if (v is RootForTest) walkCompose(v.apply { measureAndLayoutForTest() }.semanticsOwner.unmergedRootSemanticsNode)
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(view)
            return out
        }

        fun writePng(view: View, file: File): File {
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file
        }
    }
}
