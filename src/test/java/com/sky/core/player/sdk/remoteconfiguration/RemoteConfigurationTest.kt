/*
 * Passes JSON strings through one helper to RemoteConfiguration.deserialize. Each test checks
 * either the parsed fields or the failover reason code of the RemoteConfigurationException thrown.
 */
package com.sky.core.player.sdk.remoteconfiguration

import com.google.gson.Gson
import com.sky.core.player.sdk.common.DeviceCapabilityListType
import com.sky.core.player.sdk.common.DeviceCapabilityType
import com.sky.core.player.sdk.remoteconfiguration.exception.RemoteConfigurationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The remote player configuration is parsed, and a document without a required field is refused. */
class RemoteConfigurationTest {
    private val gson = Gson()

    /**
     * Source REMOTE, path cfg.json and status 200 are fixed; the path comes back as config.path,
     * and the source fills in a document that has none.
     */
    private fun parse(json: String) =
        RemoteConfiguration.deserialize(gson, json.byteInputStream(), RemoteConfiguration.Source.REMOTE, "cfg.json", 200)

    @Test
    fun parsesCapabilities() {
        val config = parse(
            """{"commitHash":"abc123","commitHashShort":"abc","timestamp":"2024-05-01T10:00:00Z","source":"REMOTE",
               "mobileCapabilities":{"TUNNELING":{"type":"DENY","list":[{"manufacturer":"acme"}]}}}"""
        )
        assertEquals("abc", config.commitHashShort)
        assertEquals("cfg.json", config.path)
        // getValue throws when the key is missing, so this also checks that TUNNELING was parsed.
        val tunneling = config.mobileCapabilities.getValue(DeviceCapabilityType.TUNNELING)
        assertEquals(DeviceCapabilityListType.DENY, tunneling.type)
        assertEquals("acme", tunneling.list.single().manufacturer)
    }

    @Test
    fun documentWithoutSourceTakesTheGivenSource() {
        val config = parse("""{"commitHash":"abc123","commitHashShort":"abc","timestamp":"2024-05-01T10:00:00Z","mobileCapabilities":{}}""")
        assertEquals(RemoteConfiguration.Source.REMOTE, config.source)
    }

    @Test
    fun missingRequiredFieldIsInvalid() {
        // exceptionOrNull gives null when parsing succeeds, which then fails the type check.
        val error = runCatching {
            // Only commitHash is missing from this document.
            parse("""{"commitHashShort":"abc","timestamp":"2024-05-01T10:00:00Z","source":"REMOTE","mobileCapabilities":{}}""")
        }.exceptionOrNull()
        assertTrue(error is RemoteConfigurationException)
        assertEquals("CFG03200", (error as RemoteConfigurationException).failoverReasonCode)
    }

    @Test
    fun emptyDocumentIsEmpty() {
        // An empty input has its own code; the cast fails the test if no exception is thrown.
        val error = runCatching { parse("") }.exceptionOrNull() as RemoteConfigurationException
        assertEquals("CFG04200", error.failoverReasonCode)
    }
}
