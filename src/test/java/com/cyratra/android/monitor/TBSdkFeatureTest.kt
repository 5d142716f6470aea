/*
 * Tests how TBSdkFeature.parseSdkFeatures reacts to bad input. Both a wrong monitor password and
 * text that is not JSON leave a single MONITOR_SUSPEND feature, keyed in a sparse-array-like
 * result.
 */
package com.cyratra.android.monitor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TBSdkFeatureTest {

    @Test
    fun wrongMonitorPasswordLeavesOnlyASuspendFeature() {
        val features = TBSdkFeature.parseSdkFeatures(
            """{"0":{"password":"guess"},"5":{"simCode":"abc","password":"guess"}}""")
        assertEquals(1, features.size())
        // The entry under "5" is dropped, and the one remaining feature is a TBSuspendMonitor set
        // to suspend.
        assertTrue((features.get(TBSdkFeatureType.MONITOR_SUSPEND) as TBSuspendMonitor).isShouldSuspend)
    }

    @Test
    fun malformedDescriptionAlsoSuspends() {
        val features = TBSdkFeature.parseSdkFeatures("not json")
        // keyAt(0) is the first key, here the suspend type.
        assertEquals(TBSdkFeatureType.MONITOR_SUSPEND, features.keyAt(0))
    }
}
