package com.cylara.identity.viewmodels

import com.cylara.identity.TestSdk
import com.cylara.identity.coordinators.LoginViewCoordinator
import com.cylara.identity.coordinators.UserProfileResult
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.service.ProfileDataSource
import com.cylara.identity.state.State
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Complete the profile and fetch it: the form's fields go out as a PATCH at the stored revision. */
@RunWith(RobolectricTestRunner::class)
class CompleteProfileTest {
    private val requests = mutableListOf<String>()
    private val completed = """"profile":{"_id":"u1","_rev":"2","userName":"ann@mail.example","mail":"ann@mail.example","episodeCount":0,"givenName":"Ann","serviceZip":"10001"}"""
    private val sdk = TestSdk(mapOf(
        "/api/2020-10/profile/email/session" to { _, _ -> TestSdk.ok(""","session":{"tokenId":"tok-1"},${TestSdk.PROFILE}""") },
        "/api/2021-08/profile" to { exchange, body ->
            requests += "${exchange.requestMethod} ${exchange.requestHeaders.getFirst("X-IDM-Update-Rev")} $body"
            // Only a PATCH gets the completed profile back; any other method gets TestSdk.PROFILE.
            TestSdk.ok("," + if (exchange.requestMethod == "PATCH") completed else TestSdk.PROFILE)
        },
    ))

    @After
    fun stop() = sdk.stop()

    @Test
    fun completeThenFetch() = runBlocking {
        sdk.start()
        LoginViewCoordinator().login("ann@mail.example", "blue42horses", AuthenticationEventParams(), vppaOptIn = false)

        val viewModel = CompleteProfileViewModel()
        viewModel.firstName.value = "Ann"
        viewModel.zipCode.value = "10001"
        viewModel.save()
        // Either end state stops the wait, and an Error then fails the cast on the next line.
        sdk.idleUntil { viewModel.uiState.value is State.Success || viewModel.uiState.value is State.Error }

        assertEquals("Ann", ((viewModel.uiState.value as State.Success).data as Profile).givenName)
        // The PATCH must carry revision 1 and the ZIP code; the request string serves as the
        // failure message.
        assertTrue(requests[1], requests[1].startsWith("PATCH 1 ") && "10001" in requests[1])
        val fetched = ProfileDataSource().fetchProfile() as UserProfileResult.Authenticated
        assertEquals("u1", fetched.profile._id)
        assertEquals(3, requests.size)
    }
}
