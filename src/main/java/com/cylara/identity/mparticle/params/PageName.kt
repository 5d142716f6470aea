/*
 * Lists the authentication screens, each with the name reported in events and its PageType. Every
 * constant has PageType.Auth. RegistrationSuccessEvent reads both eventName and pageType.eventName
 * from the page held in AuthenticationEventParams. The asPageName extension maps a ThirdPartyType
 * to its confirmation page.
 */
package com.cylara.identity.mparticle.params

import com.cylara.identity.model.ThirdPartyType

enum class PageName(
    val eventName: String,
    val pageType: PageType
) {
    AUTHENTICATION_FORK(
        eventName = "Auth Fork",
        pageType = PageType.Auth
    ),
    PROFILE_READY(
        eventName = "Profile Ready",
        pageType = PageType.Auth
    ),

    LOGIN(
        eventName = "Log In",
        pageType = PageType.Auth
    ),
    SELECTION_REGISTRATION_SCREEN(
        eventName = "Profile Selection",
        pageType = PageType.Auth
    ),
    CONFIRMATION_REGISTRATION_SCREEN(
        eventName = "Profile Confirmation",
        pageType = PageType.Auth
    ),
    W8_DOB_WHY_DO_WE_ASK(
        eventName = "Complete Profile",
        pageType = PageType.Auth
    ),
    // The complete-profile screen, reached from sign-in or from profile creation.
    COMPLETE_PROFILE_LOGIN(
        eventName = "Complete Profile Log In",
        pageType = PageType.Auth
    ),
    /**
     * Differs from COMPLETE_PROFILE_LOGIN only in eventName, so events tell the two entry routes
     * apart by that name alone.
     */
    COMPLETE_PROFILE_CREATE(
        eventName = "Complete Profile Registration",
        pageType = PageType.Auth
    ),

    // Third Party Auth Pages
    APPLE_CONFIRMATION(
        eventName = "Apple Confirmation",
        pageType = PageType.Auth
    ),
    FACEBOOK_CONFIRMATION(
        eventName = "Facebook Confirmation",
        pageType = PageType.Auth
    ),
    GOOGLE_CONFIRMATION(
        eventName = "Google Confirmation",
        pageType = PageType.Auth
    ),

    // Forgot Password Pages
    FORGOT_PASSWORD(
        eventName = "Forgot Password",
        pageType = PageType.Auth
    ),
    FORGOT_PASSWORD_SUCCESS(
        eventName = "Check Your Email",
        pageType = PageType.Auth
    ),
    CREATE_NEW_PASSWORD(
        eventName = "Create New Password",
        pageType = PageType.Auth
    ),
    CREATE_NEW_PASSWORD_SUCCESS(
        eventName = "Password Reset",
        pageType = PageType.Auth
    ),

    // What's Included Pages
    WHATS_INCLUDED(
        eventName = "What’s Included",
        pageType = PageType.Auth
    ),
    /**
     * Its "Success" name is the prefix of the fixed post-registration labels in ClickLocation.
     */
    REGISTRATION_SUCCESS(
        eventName = "Success",
        pageType = PageType.Auth
    ),
}

/**
 * The when has no else branch. A new ThirdPartyType constant stops this from compiling until it is
 * given a branch.
 */
internal val ThirdPartyType.asPageName: PageName
    get() = when (this) {
        ThirdPartyType.APPLE -> PageName.APPLE_CONFIRMATION
        ThirdPartyType.FACEBOOK -> PageName.FACEBOOK_CONFIRMATION
        ThirdPartyType.GOOGLE -> PageName.GOOGLE_CONFIRMATION
    }
