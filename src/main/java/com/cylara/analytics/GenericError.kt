/*
 * Puts the given error type's value and description into the inherited info map.
 */
package com.cylara.analytics

class GenericError(type: ErrorType,
                   description: String) : AnalyticsError()
{
    init {
        info[ErrorKey.TYPE.value] = type.value
        info[ErrorKey.DESCRIPTION.value] = description
    }
}
