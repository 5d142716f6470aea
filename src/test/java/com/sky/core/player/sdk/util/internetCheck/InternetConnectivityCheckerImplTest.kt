/*
 * Checks InternetConnectivityCheckerImpl under Robolectric. canHandleInternetCheck should accept a
 * PlayerError whose cause holds an UnknownHostException inside an IOException, and should reject
 * one whose cause is unrelated. isConnected should follow whether the active network's
 * capabilities include NET_CAPABILITY_INTERNET.
 */
package com.sky.core.player.sdk.util.internetCheck

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import com.sky.core.player.sdk.exception.PlayerError
import java.io.IOException
import java.net.UnknownHostException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The session's connectivity check: which errors it explains, and the active network's answer. */
@RunWith(RobolectricTestRunner::class)
class InternetConnectivityCheckerImplTest {
    private val connectivityManager = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
    /**
     * The checker reads the same ConnectivityManager whose shadow the test rewrites below, so
     * capabilities set through shadowOf are what isConnected sees.
     */
    private val checker = InternetConnectivityCheckerImpl(connectivityManager, 500L)

    @Test
    fun aNetworkFailureInTheCausesIsCheckedAndTheAnswerFollowsTheActiveNetwork() {
        assertEquals(true, checker.canHandleInternetCheck(PlayerError("EHDS", cause = IOException(UnknownHostException("cdn.example")))))
        assertEquals(false, checker.canHandleInternetCheck(PlayerError("EPEC", cause = IllegalStateException("bad manifest"))))

        // A capabilities object built by the shadow starts empty, and the only capability added
        // here is internet, which the first isConnected call should read as connected.
        val withInternet = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, withInternet)
        assertEquals(true, runBlocking { checker.isConnected() })
        // Putting an empty capabilities object on the same active network should turn the answer
        // to false. runBlocking lets the suspending isConnected be asserted from a plain test
        // method.
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, ShadowNetworkCapabilities.newInstance())
        assertEquals(false, runBlocking { checker.isConnected() })
    }
}
