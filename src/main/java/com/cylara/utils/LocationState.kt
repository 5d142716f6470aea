/*
 * Permission status with integer codes; from(-1) gives DENIED, and an unknown code throws.
 */
package com.cylara.utils

/**
 * The location permission status
 */
enum class LocationState(val value: Int) {
    GRANTED(0),
    DENIED(-1);

    companion object {
        fun from(value: Int): LocationState = values().first { it.value == value }
    }

}
