/*
 * Matches five digits, with an optional space or hyphen and four more digits, for example
 * "12345-6789".
 */
package com.cylara.utils

class USZipcodeTextValidator {
    companion object : BaseTextValidator() {
        override val regex: String = "\\d{5}([ \\-]\\d{4})?"
    }
}
