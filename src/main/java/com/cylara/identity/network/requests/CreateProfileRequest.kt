/*
 * Builds the JSON request bodies for creating a profile, either with email and password or after a
 * third-party sign-in. Each function turns placeholder inputs into null, then encodes the matching
 * request class with the shared format.
 */
package com.cylara.identity.network.requests

import com.cylara.identity.format
import kotlinx.serialization.encodeToString

/**
 * Placeholder inputs become null: gender "unknown", birth year 0, and null or blank names and zip
 * code. For example, birthYear 0 and firstName "  " both reach the request as null.
 */
internal fun createProfileRequestJsonForEmail(
    mail: String,
    password: String,
    userName: String,
    gender: String?,
    birthYear: Int?,
    firstName: String?,
    lastName: String?,
    zipCode: String?,
): String {

    return with(format) {
        encodeToString(
            CreateProfileWithEmailRequest(
                mail = mail,
                password = password,
                userName = userName,
                gender = if (gender == null || gender == "unknown") null else gender,
                birthYear = if (birthYear == null || birthYear == 0) null else birthYear,
                firstName = if (firstName.isNullOrBlank()) null else firstName,
                lastName = if (lastName.isNullOrBlank()) null else lastName,
                zipCode = if (zipCode.isNullOrBlank()) null else zipCode
            )
        )
    }
}

/**
 * Uses the same cleanup as the email variant, except that email becomes null only when it is null
 * or empty. A whitespace-only email is therefore kept.
 */
internal fun createProfileRequestJsonForThirdParty(
    email: String? = null,
    gender: String? = null,
    birthYear: Int? = null,
    firstName: String? = null,
    lastName: String? = null,
    zipCode: String? = null,
): String {

    return with(format) {
        encodeToString(
            CreateProfileWithThirdPartyRequest(
                email = if (email.isNullOrEmpty()) null else email,
                gender = if (gender == "unknown") null else gender,
                birthYear = if (birthYear == null || birthYear == 0) null else birthYear,
                firstName = if (firstName.isNullOrBlank()) null else firstName,
                lastName = if (lastName.isNullOrBlank()) null else lastName,
                zipCode = if (zipCode.isNullOrBlank()) null else zipCode
            )
        )

    }
}
