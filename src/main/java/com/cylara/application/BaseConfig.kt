/*
 * Holds app-wide settings for subclasses, here the Google Cast application id.
 */
package com.cylara.application

open class BaseConfig {
    // Google cast
    val castApplicationId = "CC1AD845"
}
