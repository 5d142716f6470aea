package com.cylara.identity

/**
 * The flow a screen belongs to; its [eventName] goes with the screen's click events and the
 * data-input and VPPA views' events.
 */
enum class AuthenticationFlowType(override val eventName: String) : EventInterface {
    LOGIN("Log In"),
    REGISTER("Registration"),
    REGISTER_WITH_EMAIL("Email Registration"),
    COMPLETE_PROFILE("Complete Profile"),
    CREATE_NEW_PASSWORD_SUCCESS("Create New Password Success"),
}
