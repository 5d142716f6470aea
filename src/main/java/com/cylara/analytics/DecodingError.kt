/*
 * Describes a decoding failure at a URL as error info; a missing description becomes an empty
 * string.
 */
package com.cylara.analytics

class DecodingError(url: String, description: String? = null) : AnalyticsError() {
    init {
        info[ErrorKey.TYPE.value] = ErrorType.DECODING_ERROR.value
        info[ErrorKey.URL.value] = url
        info[ErrorKey.DESCRIPTION.value] = description.orEmpty()
    }
}
