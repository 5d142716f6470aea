/*
 * Checks CrashlyticsLogWriter through ShadowLog under Robolectric: Debug is not loggable for the
 * tag, each call's message is written under the "Crashlytics" tag as "tag : message", and only the
 * Error call adds a "recorded exception" entry carrying its throwable.
 */
package co.touchlab.kermit.crashlytics

import co.touchlab.kermit.Severity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CrashlyticsLogWriterTest {

    @Test
    fun tagIsPrefixedAndOnlyWarningsAndAboveRecordTheThrowable() {
        // The app's start-up (NBCApplication) has logged to the same tag already.
        ShadowLog.clear()
        val writer = CrashlyticsLogWriter()
        assertFalse(writer.isLoggable("Net", Severity.Debug))

        writer.log(Severity.Info, "slow", "Net", RuntimeException("info"))
        writer.log(Severity.Error, "timeout", "Net", RuntimeException("error"))

        val logs = ShadowLog.getLogsForTag("Crashlytics")
        // The Info call's throwable leaves no entry, so only one "recorded exception" follows the
        // two messages.
        assertEquals(listOf("Net : slow", "Net : timeout", "recorded exception"), logs.map { it.msg })
        assertEquals("error", logs.last().throwable.message)
    }
}
