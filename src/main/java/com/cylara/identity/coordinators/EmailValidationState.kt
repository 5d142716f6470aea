package com.cylara.identity.coordinators

/** The e-mail field's state on the create-account screens. */
sealed class EmailValidationState {
    /** Nothing typed yet, or a check is running. */
    object Loading : EmailValidationState()
    object IsEmail : EmailValidationState()
    object NotEmail : EmailValidationState()
    /** The server already has a profile with this address. */
    object EmailExists : EmailValidationState()
}

/** The e-mail field's state on the sign-in screen. */
sealed class EmailValidationStateLogin {
    object Loading : EmailValidationStateLogin()
    object IsEmail : EmailValidationStateLogin()
    object NotEmail : EmailValidationStateLogin()
}
