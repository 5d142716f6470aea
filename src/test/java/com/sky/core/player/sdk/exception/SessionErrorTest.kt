/*
 * Checks how SDK exceptions become a CommonPlayerError. OvpException gains a suffixed code and a
 * message built from its parts. A DRM error hands back the error it wraps, and of the errors
 * tested only PlayerError carries a last known position.
 */
package com.sky.core.player.sdk.exception

import com.sky.core.player.addon.common.error.CommonPlayerError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class SessionErrorTest {

    @Test
    fun ovpExceptionBecomesFatalCommonErrorWithSuffixedCode() {
        // From code "404", description "Not found" and status 404, the result has code "404:OEC",
        // message " - Not found (404)", and is fatal.
        val common = (OvpException("404", "Not found", 404) as SessionError).toCommonPlayerError()
        assertEquals("404:OEC", common.code)
        assertEquals(" - Not found (404)", common.message)
        assertTrue(common.isFatal)
        // Given only a code, the error keeps "OVP_1" with no suffix; a null code becomes "Unknown
        // OVP Error".
        assertEquals("OVP_1", OvpException("OVP_1").toCommonPlayerError().code)
        assertEquals("Unknown OVP Error", OvpException(null).errorCode)
    }

    @Test
    fun drmErrorHandsBackItsCommonErrorAndOnlyPlayerErrorKnowsAPosition() {
        val wrapped = CommonPlayerError(code = "DAC", extendedStatus = "7")
        // assertSame: the very instance passed in comes back.
        assertSame(wrapped, PlaybackDrmError(wrapped).toCommonPlayerError())
        assertNull(PlaybackDrmError("DAC").errorLastKnownPosition)
        val playerError = PlayerError(code = "MCS", isFatal = false, lastKnownPosition = 1234L)
        assertEquals(1234L, playerError.errorLastKnownPosition)
        assertEquals("MCS", playerError.toCommonPlayerError().code)
        // A non-fatal PlayerError stays non-fatal after conversion.
        assertEquals(false, playerError.toCommonPlayerError().isFatal)
    }
}
