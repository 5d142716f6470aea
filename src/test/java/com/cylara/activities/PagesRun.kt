package com.cylara.activities

import android.app.Application
import android.content.pm.PackageInfo
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.cylara.R
import com.cylara.StartApp
import org.robolectric.shadows.ShadowWebView

/** The app started as a user who finished onboarding, on a device with a WebView (page tests). */
object PagesRun {
    fun start(extras: String = ""): MainActivity {
        val app = ApplicationProvider.getApplicationContext<Application>()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.pref_key_onboarded), true).commit()
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.android.webview" })
        return StartApp.launchLauncherActivity(app, StartApp.parseExtras(extras)) as MainActivity
    }

    /** Runs the main looper until [done] holds (at most [seconds]); returns whether it did. */
    fun until(seconds: Double = 10.0, done: () -> Boolean): Boolean {
        repeat((seconds * 10).toInt()) {
            if (done()) return true
            StartApp.runMainLooper(0.1)
        }
        return done()
    }

    fun texts(activity: MainActivity): List<String> = StartApp.visibleTexts(activity.window.decorView)

    /** The fragment last added over the tabs (a pushed front or web page), if any. */
    fun pushed(activity: MainActivity): Fragment? =
        activity.supportFragmentManager.fragments.lastOrNull { it.tag == null && it.isAdded }
}
