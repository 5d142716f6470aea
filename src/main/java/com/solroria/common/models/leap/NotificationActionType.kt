/*
 * Maps integer action codes to action types; fromInt returns null for a null or unlisted code.
 */
package com.solroria.common.models.leap

enum class NotificationActionType(val action: Int) {
    USER_MESSAGE(2),
    REDIRECT_USER(3),
    UPDATE_PID(11);

    companion object {

        fun fromInt(action: Int?): NotificationActionType? {
            for (type in values()) {
                if (type.action == action) {
                    return type
                }
            }
            return null
        }
    }
}
