/*
 * Server error record; the code is stored as text (404 becomes "404"), and a missing description
 * becomes an empty string.
 */
package com.cylara.analytics

class ServerError(url: String, code: Int, description: String? = null) : AnalyticsError() {
     init {
         info[ErrorKey.TYPE.value] = ErrorType.SERVER_ERROR.value
         info[ErrorKey.URL.value] = url
         info[ErrorKey.CODE.value] = code.toString()
         info[ErrorKey.DESCRIPTION.value] = description ?: ""
     }
 }
