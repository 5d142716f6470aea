package com.cylara.identity.model

/** The screens that ask for first-party data (names, birth year, gender, zip code). */
enum class DataInputPage {
    FIRST_PARTY_CREATE_PROFILE,
    THIRD_PARTY_CREATE_PROFILE,
    COMPLETE_PROFILE,
}
