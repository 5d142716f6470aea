/*
 * Unit checks of two Profile extensions. generateUpdateOperations diffs an edited profile against
 * the stored one, and asMParticleAttributes maps profile fields to analytics attribute names. Both
 * tests share one stored profile with only an id, a revision, names and an e-mail set.
 */
package com.cylara.identity.ext

import com.cylara.identity.network.requests.UpdateProfileField
import com.cylara.identity.network.requests.UpdateProfileOperation
import com.cylara.identity.network.responses.Profile
import org.junit.Assert.assertEquals
import org.junit.Test

class ProfileUpdateTest {

    private val stored = Profile(_id = "u1", _rev = "3", userName = "ann@mail.example", mail = "ann@mail.example",
        episodeCount = 0, givenName = "Ann")

    @Test
    fun onlyChangedNonBlankFieldsBecomeOperations() {
        // Four edits, but sn is blank, so three operations are expected: first name, zip code,
        // then birth year. That order differs from the order of the edits.
        val edited = stored.copy(givenName = "Anna", sn = " ", birthYear = 1990, serviceZip = "10001")
        val ops = edited.generateUpdateOperations(stored)
        assertEquals(
            listOf(UpdateProfileField.FIRST_NAME, UpdateProfileField.ZIP_CODE, UpdateProfileField.BIRTH_YEAR),
            ops.map { it.field },
        )
        // Birth year comes last, as an IntOperation holding the number itself.
        assertEquals(1990, (ops.last() as UpdateProfileOperation.IntOperation).value)
    }

    @Test
    fun missingAttributesAreSentAsNone() {
        val attributes = stored.asMParticleAttributes()
        assertEquals("Ann", attributes["User First Name"])
        // No birth date is set, so the DOB attribute is the string "None".
        assertEquals("None", attributes["User DOB"])
    }
}
