package com.solroria.main.drm

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PsshParserTest {

    @Test
    fun readsCompanyAndAssetFromWidevinePsshData() {
        // A version-1 Widevine PSSH box with one key id and protobuf data whose field 4 holds
        // Base64 of "cms1;asset1" (after an unrelated field 2).
        val info = PsshParser.getWidevinePSSH(
            "AAAAS3Bzc2gBAAAA7e+LqXnWSs6jyCfc1R0h7QAAAAERERERIiIzM0REVVVmZnd3AAAAFxIDeHl6IhBZMjF6TVR0aGMzTmxkREU9"
        )!!

        assertEquals("cms1", info.companyId)
        assertEquals("asset1", info.assetId)
        assertEquals("11111111-2222-3333-4444-555566667777", info.keyId)
        assertEquals("66667777", info.counter)
    }

    @Test
    fun somethingElseThanAPsshBoxGivesNull() {
        assertNull(PsshParser.getWidevinePSSH("AAAACGZyZWU="))
    }
}
