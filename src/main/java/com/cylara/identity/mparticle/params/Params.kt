package com.cylara.identity.mparticle.params

/** How the identity screens were opened. */
enum class OpenType(val eventName: String) {
    Launch("Launch"),
    DeepLink("Deep Link"),
}

/** How the user signs in; the constant's name is what analytics records. */
enum class SignInType {
    Email,
    Google,
    Facebook,
    Apple,
}

/** Why the user was signed out. */
enum class SignOutType(val eventName: String) {
    Manual("Manual"),
    Automatic("Automatic"),
}

enum class PageType(val eventName: String) {
    Auth("Auth"),
}

enum class ClickType(val eventName: String) {
    Navigation("Navigation"),
}

/** The flow an error happened in. */
enum class ErrorType(val eventName: String) {
    REGISTRATION("Registration"),
    SIGN_IN("Sign In"),
}

/** The system that reported an error: the IDM server or the e-mail checker. */
enum class ErrorSystem(val eventName: String) {
    IDM("IDM"),
    BRITE_VERIFY("BriteVerify"),
}
