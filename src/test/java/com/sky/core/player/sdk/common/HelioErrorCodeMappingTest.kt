/*
 * Calls HelioErrorCodeMapping's two functions directly. The first maps an exception to a short
 * code, and the second picks a message from an exception or its cause.
 */
package com.sky.core.player.sdk.common

import androidx.media3.exoplayer.source.BehindLiveWindowException
import com.sky.core.player.sdk.exception.BufferingTimeoutException
import org.junit.Assert.assertEquals
import org.junit.Test

/** Player failures are reported with a short code, the cause's code joined with '|'. */
class HelioErrorCodeMappingTest {

    @Test
    fun knownExceptionsAndCausesMapToCodes() {
        assertEquals("BLC", HelioErrorCodeMapping.getMappedErrorCodeFromException(BufferingTimeoutException("slow")))
        // IllegalStateException maps to JIS and its cause BehindLiveWindowException maps to EBLW,
        // joined as "JIS|EBLW".
        assertEquals(
            "JIS|EBLW",
            HelioErrorCodeMapping.getMappedErrorCodeFromException(IllegalStateException("x", BehindLiveWindowException()))
        )
        // An unknown exception with no cause gives UPE alone.
        assertEquals("UPE", HelioErrorCodeMapping.getMappedErrorCodeFromException(Exception("other")))
    }

    @Test
    fun messageComesFromTheCauseOfAKnownException() {
        // For this known exception the message comes from its cause, not from the outer "outer".
        assertEquals("inner", HelioErrorCodeMapping.getErrorMessage(IllegalStateException("outer", RuntimeException("inner"))))
        val unknown = Exception("plain")
        // An unknown exception falls back to toString(), which here is "java.lang.Exception:
        // plain".
        assertEquals(unknown.toString(), HelioErrorCodeMapping.getErrorMessage(unknown))
    }
}
