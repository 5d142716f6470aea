/*
 * Starts the app as from the launcher to reach onboarding on a first start, then checks three ways
 * out of it: the notification step's permission request and its result, the skip button, and an
 * upward drag on the last step. The notification step view is found by walking the view tree. The
 * permission result goes to MainActivity, and the test delivers it by hand after granting the
 * permission in the shadow app. Paused looper time is run after each action so that clicks,
 * fragment removals and transitions finish before the checks.
 */
package com.cylara.fragments

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import com.cylara.ContentStandIn
import com.cylara.EndApp
import com.cylara.R
import com.cylara.StartApp
import com.cylara.activities.MainActivity
import com.cylara.views.onboarding.OnboardingNotificationStepView
import com.urbanairship.UAirship
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import java.time.Duration

/** The first start shows onboarding; its notification step asks MainActivity for the permission. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class OnboardingTest {
    @get:Rule val endApp = EndApp()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun firstStart(): MainActivity {
        val activity = StartApp.launchLauncherActivity(app, Bundle()) as MainActivity
        StartApp.runMainLooper(0.5)
        return activity
    }

    /**
     * Depth-first search that returns the first view of the given type, or null if the tree has
     * none.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    @Test
    fun theNotificationStepAsksForThePermissionAndShowsTheThanksOnTheResult() {
        val activity = firstStart()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("onboarding"))
        val step = find(activity.window.decorView, OnboardingNotificationStepView::class.java)!!
        // Push is switched off first, so the true read at the end shows that the permission result
        // turned it on.
        UAirship.shared().pushManager.userNotificationsEnabled = false

        step.findViewById<View>(R.id.turn_on_notifications_button).performClick()
        StartApp.runMainLooper(0.1)
        // Holds the last permission request the activity made, with its code and the permissions
        // asked for.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())

        // Granted before the result is delivered, so the system's notification setting reads as
        // enabled when MainActivity handles it.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Robolectric does not answer a permission request by itself, so the result is passed in
        // with the request's own code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        StartApp.runMainLooper(0.1)
        assertEquals(View.VISIBLE, step.findViewById<View>(R.id.thanks_view).visibility)
        // The stored push state follows the system's notification setting.
        assertTrue(UAirship.shared().pushManager.userNotificationsEnabled)
    }

    @Test
    fun skipClosesOnboardingForGood() {
        val activity = firstStart()
        activity.findViewById<View>(R.id.skip_button).performClick()
        // One second of looper time lets the dismissal finish before the fragment is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(activity.supportFragmentManager.findFragmentByTag("onboarding"))
        // False here shows that the skip was stored, so onboarding is not processed again.
        assertFalse(OnboardingFragment.processOnboardingStatus())
    }

    @Test
    fun draggingTheLastStepUpFinishesOnboarding() {
        val activity = firstStart()
        val onboarding = activity.supportFragmentManager.findFragmentByTag("onboarding") as OnboardingFragment
        val root = onboarding.requireView()
        // Each event is at x 100 with the given y; a down at 1500 followed by a move and an up at
        // 0 is an upward drag of 1500 pixels.
        fun touch(action: Int, y: Float) = onboarding.onTouch(root, android.view.MotionEvent.obtain(0, 0, action, 100f, y, 0))
        touch(android.view.MotionEvent.ACTION_DOWN, 1500f)
        touch(android.view.MotionEvent.ACTION_MOVE, 0f)
        touch(android.view.MotionEvent.ACTION_UP, 0f)
        // Two seconds of looper time let the finishing transition run before the fragment is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(activity.supportFragmentManager.findFragmentByTag("onboarding"))
    }

    companion object {
        @ClassRule @JvmField val content = ContentStandIn()
    }
}
