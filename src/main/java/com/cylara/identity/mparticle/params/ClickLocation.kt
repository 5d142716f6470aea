/*
 * Lists the clickable elements of the authentication screens, each with the label reported for a
 * click and a ClickType. Many labels contain %s, a String.format slot for leading text. Those are
 * templates, not finished labels. The others name their screen directly, often using the same text
 * as a PageName eventName.
 */
package com.cylara.identity.mparticle.params

/**
 * No constant passes a second argument, so every entry keeps ClickType.Navigation.
 */
enum class ClickLocation(val eventName: String, val clickType: ClickType = ClickType.Navigation) {
    LANDING_CREATE_ACCOUNT_BUTTON("Auth Fork - Create Profile Link"),
    LANDING_LOGIN_BUTTON("Auth Fork - Login Link"),
    LANDING_WHATS_INCLUDED("Auth Fork - What is an NBCUniversal Profile Link"),
    LANDING_BACK_BUTTON("Auth Fork - Back"),

    /**
     * The provider buttons share one template across screens. For example, "%s - Continue with
     * Google".format("Log In") gives "Log In - Continue with Google".
     */
    CONTINUE_WITH_GOOGLE("%s - Continue with Google"),
    CONTINUE_WITH_FACEBOOK("%s - Continue with Facebook"),
    CONTINUE_WITH_APPLE("%s - Continue with Apple"),

    SHOW_PASSWORD("%s - Show Password"),
    HIDE_PASSWORD("%s - Hide Password"),
    BACK_BUTTON("%s - Back"),
    EXIT("%s - Exit"),
    SELECTION_REGISTRATION_SCREEN_CONTINUE_WITH_EMAIL_BUTTON("%s - Continue with Email"),
    CREATE_ACCOUNT_UNDERSTAND_CHECK("%s - Acknowledge checkbox"),
    CREATE_ACCOUNT_PRIVACY("%s - Privacy Policy"),
    CREATE_ACCOUNT_TERMS("%s - Terms of Use"),
    CREATE_ACCOUNT_BUTTON("%s - Create Profile Button"),
    CREATE_ACCOUNT_LOGIN("%s - Already have a profile"),
    /**
     * Unlike its neighbours this label is fixed, so its "Create Profile" prefix does not change
     * with the formatted text.
     */
    CREATE_ACCOUNT_WHATS_INCLUDED("Create Profile - What is an NBCUniversal Profile Link"),
    CREATE_ACCOUNT_VPPA("%s - VPPA Checkbox"),
    CREATE_ACCOUNT_VPPA_LINK("%s - VPPA Link"),
    CREATE_ACCOUNT_WHY_DO_WE_ASK_LINK("%s - Why do we ask for this information?"),

    LOGIN_FORGOT_PASSWORD("Log In - Forgot Password"),
    LOGIN_CREATE_ACCOUNT("Log In - Create Profile Button"),
    LOGIN_BUTTON("Log In - Log In Button"),
    LOGIN_SCREEN_VPPA_CHECKBOX("Log In - VPPA Checkbox"),
    LOGIN_SCREEN_VPPA_LINK("Log In - VPPA Link"),

    /**
     * The slot comes before a fixed "Complete My Profile" segment. Formatting with "Log In" gives
     * "Log In - Complete My Profile - Complete My Profile Button".
     */
    COMPLETE_PROFILE_BUTTON("%s - Complete My Profile - Complete My Profile Button"),
    COMPLETE_PROFILE_SCREEN_WHY_DO_WE_ASK_LINK("%s - Complete Profile - Why do we ask for this information?"),

    /**
     * Here the slot sits directly before " Confirmation". "%s Confirmation - Already have a
     * profile".format("Google") gives "Google Confirmation - Already have a profile", which
     * matches PageName.GOOGLE_CONFIRMATION's eventName as a prefix.
     */
    REGISTRATION_CONFIRMATION_LOGIN("%s Confirmation - Already have a profile"),
    REGISTRATION_CONFIRMATION_PRIVACY("%s Confirmation - Privacy Policy"),
    REGISTRATION_CONFIRMATION_TERMS("%s Confirmation - Terms of Use"),
    REGISTRATION_CONFIRMATION_UNDERSTAND_CHECK("%s confirmation - Acknowledge checkbox"),
    REGISTRATION_CONFIRMATION_BACK_BUTTON("%s Confirmation - Back"),
    REGISTRATION_CONFIRMATION_EXIT_BUTTON("%s Confirmation - Exit"),
    REGISTRATION_CONFIRMATION_BUTTON("%s Confirmation - Continue"),
    REGISTRATION_CONFIRMATION_VPPA("%s Confirmation - VPPA Checkbox"),
    REGISTRATION_CONFIRMATION_VPPA_LINK("%s Confirmation - VPPA Link"),

    POST_REGISTRATION_WHATS_INCLUDED("Success - Exit"),
    POST_REGISTRATION_EXPLORE_BUTTON("Success - Explore"),

    /**
     * These labels use the typographic apostrophe (’), the same character as
     * PageName.WHATS_INCLUDED's eventName. A plain apostrophe would give a different string.
     */
    WHATS_INCLUDED_EXPLORE_BUTTON("What’s Included - Explore"),
    WHATS_INCLUDED_CREATE_ACCOUNT_BUTTON("What’s Included - Create Profile Button"),
    WHATS_INCLUDED_BACK_BUTTON("What’s Included - Back"),

    /**
     * These prefixes are the eventNames of the forgot-password pages in PageName. "Check Your
     * Email" is FORGOT_PASSWORD_SUCCESS, and "Password Reset" is CREATE_NEW_PASSWORD_SUCCESS.
     */
    FORGOT_PASSWORD_CONTINUE("Forgot Password - Continue"),
    FORGOT_PASSWORD_CONTACT_SUPPORT("Forgot Password - Contact Support"),
    FORGOT_PASSWORD_SUCCESS_LOGIN("Check Your Email - Log In"),
    FORGOT_PASSWORD_SUCCESS_CONTACT_SUPPORT("Check Your Email - Contact Support"),
    CREATE_NEW_PASSWORD_CONTINUE("Create New Password - Continue"),
    CREATE_NEW_PASSWORD_CONTACT_SUPPORT("Create New Password - Contact Support"),
    CREATE_NEW_PASSWORD_SUCCESS_EXPLORE_BUTTON("Password Reset - Back"),
}
