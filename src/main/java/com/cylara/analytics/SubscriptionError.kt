/*
 * Describes a subscription failure as analytics error info, storing the numeric code as text
 * alongside its description.
 */
package com.cylara.analytics

class SubscriptionError(code: Int, description: String) : AnalyticsError() {
    init {
        info[ErrorKey.TYPE.value] = ErrorType.SUBSCRIPTION_ERROR.value
        info[ErrorKey.CODE.value] = code.toString()
        info[ErrorKey.DESCRIPTION.value] = description
    }
}
