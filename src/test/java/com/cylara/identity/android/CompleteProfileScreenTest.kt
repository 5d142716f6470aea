/*
 * Walks the identity screens against TestSdk's local server. The profile endpoint answers a PATCH
 * with a profile that has a given name, and answers every other method with the base profile. This
 * way the flow sees an incomplete profile after sign-in and a complete one after saving. Each test
 * calls sdk.start itself, so the remote-config flags can be set first. The After method stops the
 * server and closes the SDK's Koin.
 */
package com.cylara.identity.android

import android.content.Context
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.cylara.identity.TestSdk
import com.cylara.identity.android.activity.IdentityActivity
import com.cylara.identity.android.databinding.FragmentCompleteProfileBinding
import com.cylara.identity.android.dialog.YearPickerDialogFragment
import com.cylara.identity.android.integration.IdentityArgs
import com.cylara.identity.android.integration.IdentityContract
import com.cylara.identity.android.integration.IdentityResult
import com.cylara.identity.android.view.IdentityTextField
import com.cylara.identity.model.IdentityFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Complete the profile from the screens: a sign-in with an incomplete profile asks for it, and saving it closes the flow signed in. */
@RunWith(RobolectricTestRunner::class)
class CompleteProfileScreenTest {
    /**
     * The base profile, at rev 2 and with givenName added, returned once the profile has been
     * saved.
     */
    private val completed = """"profile":{"_id":"u1","_rev":"2","userName":"ann@mail.example","mail":"ann@mail.example","episodeCount":0,"givenName":"Ann"}"""
    /**
     * The session endpoint signs in with a token and returns the base profile, which has no given
     * name.
     */
    private val sdk = TestSdk(mapOf(
        "/api/2020-10/profile/email/session" to { _, _ -> TestSdk.ok(""","session":{"tokenId":"tok-1"},${TestSdk.PROFILE}""") },
        "/api/2021-08/profile" to { exchange, _ -> TestSdk.ok("," + if (exchange.requestMethod == "PATCH") completed else TestSdk.PROFILE) },
    ))

    @After
    fun stop() = sdk.stop()

    @Test
    fun signInThenCompleteTheProfile() {
        // The flags are set before start so they are present from the first read. The field list
        // makes the first name visible and required.
        sdk.flags["isFirstPartyDataInputEnabled"] = "true"
        sdk.flags["firstPartyDataFieldsConfiguration"] = """[{"field":"firstName","visible":true,"required":true}]"""
        sdk.start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val contract = IdentityContract()
        val activity = Robolectric.buildActivity(IdentityActivity::class.java,
            contract.createIntent(context, IdentityArgs(flow = IdentityFlow.LOGIN))).setup().get()
        // navController is used to see which destination the flow reaches.
        val navController = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

        activity.findViewById<IdentityTextField>(R.id.email_input).setText("ann@mail.example")
        activity.findViewById<IdentityTextField>(R.id.password_input).setText("blue42horses")
        // Idles the main looper so the entered text has been handled before the login button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<ViewGroup>(R.id.button_login).findViewById<View>(R.id.button_loading).performClick()
        // idleUntil gives up after about 10 s, and the assertion on the next line is what fails if
        // the screen never appears.
        sdk.idleUntil { navController.currentDestination?.id == R.id.completeProfileFragment }
        assertEquals(R.id.completeProfileFragment, navController.currentDestination?.id)

        activity.findViewById<IdentityTextField>(R.id.first_name).setText("Ann")
        activity.findViewById<ViewGroup>(R.id.button_save_profile).findViewById<View>(R.id.button_loading).performClick()
        // Saving sends the PATCH, and the activity finishing is the sign that the flow has closed.
        sdk.idleUntil { activity.isFinishing }

        // The result is read from the result code and intent the activity set, as recorded by its
        // shadow.
        assertEquals(IdentityResult.Authenticated, contract.parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent))
    }

    @Test
    fun profileLayoutWithoutTheHeadersStillBinds() {
        sdk.start()
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext<Context>(), R.style.IdentityTheme)
        // Inflated with no parent, in a context themed with the identity theme so that the
        // layout's themed attributes resolve.
        val root = LayoutInflater.from(context).inflate(R.layout.fragment_complete_profile, null)
        // Removes both header views from their parents to make a layout without them.
        listOf(R.id.complete_profile_header, R.id.nbc_news_with_icon_header).forEach { id ->
            root.findViewById<View>(id).let { (it.parent as ViewGroup).removeView(it) }
        }

        // bind copes with the missing headers: their binding fields come back null, and the rest
        // still binds.
        val binding = FragmentCompleteProfileBinding.bind(root)
        assertNull(binding.completeProfileHeader)
        assertNull(binding.nbcNewsWithIconHeader)
        assertNotNull(binding.dataInputFields)
    }

    @Test
    fun yearPickerComesBackWhenTheScreenIsRecreated() {
        sdk.start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val controller = Robolectric.buildActivity(IdentityActivity::class.java,
            IdentityContract().createIntent(context, IdentityArgs(flow = IdentityFlow.LOGIN))).setup()
        // Shows the year picker with 1990 as its year.
        YearPickerDialogFragment.show(1990, controller.get().supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()

        // recreate destroys and rebuilds the activity. The rebuilt fragment manager is expected to
        // restore the dialog under its class-name tag.
        controller.recreate()
        assertNotNull(controller.get().supportFragmentManager.findFragmentByTag(YearPickerDialogFragment::class.qualifiedName))
    }
}
