package com.cylara.identity.model

/** The outside sign-in providers the IDM server accepts tokens from. */
enum class ThirdPartyType {
    GOOGLE,
    FACEBOOK,
    APPLE,
}
