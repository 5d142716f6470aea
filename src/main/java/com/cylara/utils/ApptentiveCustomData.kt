/*
 * Maps the push opt-in flag to the Apptentive custom device data key it is sent under.
 */
package com.cylara.utils

enum class ApptentiveCustomData(val value: String) {
    PUSH_NOTIFICATION_OPT_IN("pushNotificationsOptedIn")
}
