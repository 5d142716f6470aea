/*
 * Keeps the user's onboarding, ZIP code, location and tracking choices in shared preferences,
 * under keys taken from string resources. Every write uses apply, so the value is visible in
 * memory at once and saved to disk in the background. Saving a ZIP code turns off both noTracking
 * and deviceLocationOn, while setDeviceLocationEnabled keeps noTracking the opposite of
 * deviceLocationOn.
 */
package com.cylara.utils

import android.content.SharedPreferences
import android.location.Location
import com.cylara.R
import com.cylara.featureflags.utils.getNonNullString
import com.cylara.injection.AppModule

object UserConfigs {
    /**
     * The keys are read when the object is first used, so AppModule must be initialised before
     * that; the preferences are those of the application now running.
     */
    private val preferences: SharedPreferences get() = AppModule.sharedPreferences

    private val USER_ONBOARDED_KEY: String = AppModule.context.getString(
        R.string.pref_key_onboarded
    )

    private val USER_EMAIL_KEY: String = AppModule.context.getString(
        R.string.pref_key_email
    )

    private val USER_ZIPCODE_KEY: String = AppModule.context.getString(
        R.string.pref_key_zipcode
    )

    private val DEVICE_LOCATION_KEY: String = AppModule.context.getString(
        R.string.pref_key_device_location
    )

    private val NO_TRACKING_KEY: String = AppModule.context.getString(
        R.string.pref_key_no_tracking
    )

    private val LONGITUDE: String = AppModule.context.getString(
        R.string.pref_key_longitude
    )

    private val LATITUDE: String = AppModule.context.getString(
        R.string.pref_key_latitude
    )

    /**
     * Only ever stores true; nothing here resets onboarding.
     */
    fun updateOnboardingKey() {
        preferences.edit().apply {
            putBoolean(USER_ONBOARDED_KEY, true)
            apply()
        }
    }

    var userZipCode: String
        get() {
            return preferences.getNonNullString(
                USER_ZIPCODE_KEY,
                "",
            )
        }
        set(value) {
            preferences.edit().apply {
                putString(USER_ZIPCODE_KEY, value)
                apply()
            }
        }

    fun updateUserZipCode(zipCode: String) {
        // Saving a ZIP code also clears noTracking and deviceLocationOn.
        userZipCode = zipCode
        noTracking = false
        deviceLocationOn = false
    }

    var noTracking: Boolean
        get() {
            return preferences.getBoolean(NO_TRACKING_KEY, true)
        }
        set(value) {
            preferences.edit().apply {
                putBoolean(NO_TRACKING_KEY, value)
                apply()
            }
        }

    var deviceLocationOn: Boolean
        get() {
            return preferences.getBoolean(DEVICE_LOCATION_KEY, false)
        }
        set(value) {
            preferences.edit().apply {
                putBoolean(DEVICE_LOCATION_KEY, value)
                apply()
            }
        }

    fun updateLocation(location: Location) {
        // Coordinates are stored as the Double's toString text; for example, 40.7128 is saved as
        // "40.7128".
        setLatitude(location.latitude.toString())
        setLongitude(location.longitude.toString())
    }

    fun setLatitude(value: String) {
        preferences.edit().apply {
            putString(LATITUDE, value)
            apply()
        }
    }

    fun setLongitude(value: String) {
        preferences.edit().apply {
            putString(LONGITUDE, value)
            apply()
        }
    }

    fun setDeviceLocationEnabled(enabled: Boolean) {
        // Passing true sets deviceLocationOn true and noTracking false; passing false does the
        // reverse.
        deviceLocationOn = enabled
        noTracking = !enabled
    }

    fun isOnboardingFinished(): Boolean {
        // Stays false until updateOnboardingKey has saved true.
        return preferences.getBoolean(USER_ONBOARDED_KEY, false)
    }
}
