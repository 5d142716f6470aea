/*
 * Opens IdentityActivity through IdentityContract's intent and checks what it shows and what
 * result it returns. The SDK starts before each test and stops after it. The server has no
 * handlers, since none of these steps needs a server answer. Results are read back through
 * contract.parseResult from the result code and intent recorded by the activity's shadow.
 */
package com.cylara.identity.android

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.cylara.identity.TestSdk
import com.cylara.identity.android.activity.IdentityActivity
import com.cylara.identity.android.integration.CloseOrigin
import com.cylara.identity.android.integration.IdentityArgs
import com.cylara.identity.android.integration.IdentityContract
import com.cylara.identity.android.integration.IdentityResult
import com.cylara.identity.model.IdentityFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IdentityActivityTest {
    private val sdk = TestSdk(emptyMap())
    private val contract = IdentityContract()

    @Before
    fun setUp() = sdk.start()

    @After
    fun tearDown() = sdk.stop()

    /**
     * With no args, the contract's default IdentityArgs is used.
     */
    private fun open(args: IdentityArgs = IdentityArgs()): IdentityActivity {
        val intent = contract.createIntent(ApplicationProvider.getApplicationContext<Context>(), args)
        return Robolectric.buildActivity(IdentityActivity::class.java, intent).setup().get()
    }

    @Test
    fun contractOpensTheSignInScreenForTheLoginFlow() {
        val activity = open(IdentityArgs(flow = IdentityFlow.LOGIN))
        assertNotNull(activity.findViewById<View>(R.id.email_input))
        assertNotNull(activity.findViewById<View>(R.id.button_login))
    }

    @Test
    fun closingAfterSuccessReportsAuthenticatedAndTheCloseButtonUnauthenticated() {
        // Closing with the AUTOMATIC origin is expected to set RESULT_OK and parse as
        // Authenticated.
        val done = open().apply { animateOut(CloseOrigin.AUTOMATIC) }
        assertEquals(Activity.RESULT_OK, shadowOf(done).resultCode)
        assertEquals(IdentityResult.Authenticated, contract.parseResult(shadowOf(done).resultCode, shadowOf(done).resultIntent))

        // A fresh activity closed with the close-button origin is expected to parse as
        // Unauthenticated.
        val closed = open().apply { animateOut(CloseOrigin.CLOSE_BUTTON) }
        assertEquals(IdentityResult.Unauthenticated, contract.parseResult(shadowOf(closed).resultCode, shadowOf(closed).resultIntent))
    }
}
