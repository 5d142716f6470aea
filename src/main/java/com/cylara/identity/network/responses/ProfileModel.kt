/*
 * Lists the profile fields the IDM calls read and write; the nullable ones are optional
 * first-party data.
 */
package com.cylara.identity.network.responses

/** The fields of an IDM profile. */
interface ProfileModel {
    val _id: String
    val _rev: String
    val userName: String
    val mail: String
    val gender: String?
    val birthYear: Int?
    val episodeCount: Int
    val givenName: String?
    val sn: String?
    val serviceZip: String?
}
