package com.sky.core.player.sdk.trackselection

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.trackselection.InternalQualityCap.MaxBitrateCap
import com.sky.core.player.sdk.util.NetworkMonitorImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** D9 quality caps: the lowest bitrate cap of all origins applies, and the mobile cap follows the network. */
@RunWith(RobolectricTestRunner::class)
class VideoQualityCapSelectorImplTest {

    private val applied = mutableListOf<MaximumVideoQuality>()
    private val listener = object : VideoQualityListener {
        override fun onCapRequested(cap: InternalQualityCap?, origin: CapOrigin) = Unit
        override fun onCapApplied(previousQuality: MaximumVideoQuality?, newQuality: MaximumVideoQuality) {
            applied += newQuality
        }
    }

    private fun onCellular() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    @Test
    fun lowestCapWinsAndRemovingItRestoresTheNext() {
        onCellular()
        val selector = VideoQualityCapSelectorImpl(
            SessionOptions(maxVideoQuality = VideoQualityCap.MaxBitrateCap(5_000_000), mobileNetworkThrottleBitrate = 2_000_000),
            NetworkMonitorImpl(ApplicationProvider.getApplicationContext()),
        )
        selector.init(listener)
        assertEquals(CapOrigin.MobileThrottling to MaxBitrateCap(2_000_000), applied.last().maxBitrate)

        selector.setCap(MaxBitrateCap(1_000_000), CapOrigin.CoordinatedCdn)
        assertEquals(CapOrigin.CoordinatedCdn to MaxBitrateCap(1_000_000), applied.last().maxBitrate)

        selector.setCap(null, CapOrigin.CoordinatedCdn)
        assertEquals(CapOrigin.MobileThrottling to MaxBitrateCap(2_000_000), applied.last().maxBitrate)
        assertNull(applied.last().maxResolution)
    }
}
