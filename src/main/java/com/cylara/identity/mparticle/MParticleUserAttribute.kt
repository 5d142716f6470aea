/*
 * Defines the named user attributes and the fallback value each one takes. getDefaultAttributes
 * compares the full entry list against the attributes a user already has. It returns only the
 * missing ones with their defaults, so it never supplies a value for a key that is already
 * present.
 */
package com.cylara.identity.mparticle

import com.cylara.identity.Platform

internal enum class MParticleUserAttribute(val attributeName: String) {
    UserConverted("User Converted"),
    UserProfile("User Profile"),
    UserRegistrationDate("User Registration Date"),
    UserSignInType("User Sign In Type"),
    UserProduct("User Product"),
    UserPlatform("User Platform"),
    UserRegistrationReferrer("User Registration Referrer"),
    UserRegistrationSource("User Registration Source"),
    UserVPPAOptIn("User VPPA Opt In"),
    UserVPPAOptInDate("User VPPA Opt In Date"),
    UserVPPAOptInProduct("User VPPA Opt In Product"),
    UserVPPAOptInPlatform("User VPPA Opt In Platform"),
    UserEmailStatus("User Email Status"),
    UserGender("User Gender"),
    UserFirstName("User First Name"),
    UserLastName("User Last Name"),
    UserZipCode("User Zip Code"),
    UserDOB("User DOB"),
    UserPeacockAccountTier("User Peacock Account tier"),
    UserPeacockRegistrationDate("User Peacock Registration Date"),
    UserPeacockSignInType("User Peacock Sign In Type"),
    UserPeacockRegistrationReferrer("User Peacock Registration Referrer"),
    UserPeacockRegistrationSource("User Peacock Registration Source");

    /**
     * Only three entries have a specific default, and User Platform is recomputed from
     * Platform.name() on each call. Every other entry falls back to None.
     */
    fun defaultValue(): String = when (this) {
        UserConverted -> "False"
        UserProfile -> "Unauthenticated"
        UserPlatform -> Platform.name()
        else -> "None"
    }

    companion object {
        private val attributesWithoutDefault = setOf(UserProfile)

        /**
         * A key that is present with a null value still counts as set. A null map counts as having
         * no keys, because the comparison is against true.
         */
        private fun MParticleUserAttribute.shouldAssignDefaultValue(currentAttributes: Map<String, Any?>?): Boolean =
            attributesWithoutDefault.contains(this).not() &&
                    currentAttributes?.containsKey(attributeName) != true

        /**
         * Example: if currentAttributes holds only User Converted, 21 of the 23 entries are
         * returned, because User Converted is present and User Profile is excluded. As a result,
         * User Profile's Unauthenticated default is never produced here.
         */
        fun getDefaultAttributes(currentAttributes: Map<String, Any?>?): Map<String, String> =
            entries
                .filter { it.shouldAssignDefaultValue(currentAttributes) }
                .map { it.attributeName to it.defaultValue() }
                .toMap()
    }
}
