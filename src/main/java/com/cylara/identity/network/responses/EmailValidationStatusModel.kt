package com.cylara.identity.network.responses

/** The e-mail check's answer: the checker's status word ("valid", "invalid", "catch-all", ...). */
interface EmailValidationStatusModel {
    val status: String
}

/** Only a definite "invalid" rejects the address; unknown or catch-all answers let it pass. */
val EmailValidationStatusModel.isValid: Boolean
    get() = !status.equals("invalid", ignoreCase = true)
