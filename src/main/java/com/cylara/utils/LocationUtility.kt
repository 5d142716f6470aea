/*
 * Looks up addresses with Android's Geocoder, by coordinates or by zip code, and caches a short
 * "city, state zip" label per zip code. It also keeps the location-tracking flags and the
 * local-news prompt in step with the coarse-location permission. Both requestAddress overloads use
 * the listener-based Geocoder API on API 33 and above and the blocking call below it.
 * requestAddressSilently and requestLocationByZipcode launch zip lookups on a Default-dispatcher
 * scope and hand good results to saveAddress, which fills the synchronized cache.
 */
package com.cylara.utils

import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Utility object for handling location-related operations
 */
object LocationUtility {
    /**
     * Accepted country codes: requestLocationByZipcode rejects any address whose countryCode is
     * not one of these, including a null code.
     */
    private val countryCodes = listOf("US", "USA")

    /**
     * The scope belongs to this object, not to any caller, so lookups launched here are not
     * cancelled when a screen goes away.
     */
    private val backgroundScope = CoroutineScope(Dispatchers.Default)

    /**
     * Maps a zip code to the label built by saveAddress. It is synchronized because coroutines on
     * the Default dispatcher write it while callers on other threads read it. Stored values are
     * never null.
     */
    private val requestedGeoCoderAddresses: MutableMap<String, String?> =
        Collections.synchronizedMap(mutableMapOf<String, String?>())

    /**
     * The permission is checked again on every read, so each access reflects the current grant.
     */
    val locationState: LocationState
        get() = ContextCompat.checkSelfPermission(
            AppModule.context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ).let { LocationState.from(it) }

    fun requestAddressSilently(zipCode: String?, callback: ((address: Address) -> Unit)? = null) {
        if (zipCode.isNullOrEmpty()) {
            return
        }
        // Only a lookup that has already completed and been cached stops a repeat request for the
        // same zip.
        if (requestedGeoCoderAddresses[zipCode] != null) {
            return
        }
        backgroundScope.launch {
            // Errors are dropped, and a null address neither caches nor calls back, so callback
            // runs only after a save.
            requestAddress(zipCode, listener = object : AddressListener {
                override fun onSuccess(address: Address?) {
                    address?.let {
                        saveAddress(zipCode, it)
                        callback?.invoke(it)
                    }
                }

                override fun onError(e: LocationException) {
                    // Do nothing
                }
            })
        }
    }

    fun saveAddress(zipCode: String, address: Address) {
        // Both branches reduce the first address line so the zip code ends up in the last
        // comma-separated part. The Amazon branch strips the zip and appends it once at the end.
        val addressValue = if (DeviceInfoUtils.isAmazonDevice) {
            address.getAddressLine(0)
                .replace(zipCode, "")
                .removeSurrounding("$zipCode,", ", United States")
                .plus(" $zipCode")
        } else {
            address.getAddressLine(0).removeSuffix(", USA")
        }
        // Example: "1 Main St, Townsville, ST 12345, USA" loses ", USA" and splits into [1 Main
        // St, Townsville, ST 12345]. The zip is at index 2, so the cached label is "Townsville, ST
        // 12345".
        val parts = addressValue.split(",")
        val trimmedParts = parts.map { it.trim() }
        // If no part contains the zip code this is -1, and nothing is cached.
        val zipCodeIndex = trimmedParts.indexOfLast { it.contains(zipCode) }
        // A zip found in the first part is cached alone; otherwise only the part just before it is
        // joined in front.
        val value = when {
            zipCodeIndex < 0 -> return
            zipCodeIndex > 0 -> "${trimmedParts[zipCodeIndex - 1]}, ${trimmedParts[zipCodeIndex]}"
            else -> trimmedParts[zipCodeIndex]
        }
        requestedGeoCoderAddresses[zipCode] = value
    }

    /**
     * Reverse-geocodes the coordinates to at most one address and reports it through listener, or
     * reports null when none is found.
     */
    fun requestAddress(location: Location, listener: AddressListener) {
        // Without a geocoder backend the error is reported and the lookup stops.
        if (!Geocoder.isPresent()) {
            listener.onError(GeocoderException("Geocoder is not supported"))
            return
        }

        val geocoder = Geocoder(AppModule.context, Locale.US)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Asynchronous geocoding; the result is delivered on the main thread
            val geoCoderListener = object : Geocoder.GeocodeListener {
                override fun onGeocode(addresses: MutableList<Address>) {
                    runOnUiThread {
                        listener.onSuccess(addresses.firstOrNull())
                    }
                }

                // Unlike onGeocode, this passes errors on directly without posting them to the
                // main thread.
                override fun onError(errorMessage: String?) {
                    listener.onError(
                        GeocoderException(errorMessage ?: "Unable to find address via requestAddress for location")
                    )
                }
            }
            geocoder.getFromLocation(
                location.latitude,
                location.longitude,
                1,
                geoCoderListener
            )
        } else {
            try {
                // This is a blocking call, so the listener runs synchronously on the calling
                // thread. Any exception it throws is reported as a GeocoderException.
                val address = geocoder.getFromLocation(
                    location.latitude,
                    location.longitude,
                    1
                )
                listener.onSuccess(address?.firstOrNull())
            } catch (e: Exception) {
                listener.onError(GeocoderException(e.message ?: "Unable to find address via requestAddress for location"))
            }
        }
    }

    /**
     * Forward-geocodes a zip code, with the same API-level split and error handling as the
     * coordinate overload.
     */
    fun requestAddress(zipCode: String, listener: AddressListener) {
        if (!Geocoder.isPresent()) {
            listener.onError(GeocoderException("Geocoder is not supported"))
            return
        }

        val geocoder = Geocoder(AppModule.context, Locale.US)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Asynchronous geocoding; the result is delivered on the main thread
            val geoCoderListener = object : Geocoder.GeocodeListener {
                override fun onGeocode(addresses: MutableList<Address>) {
                    runOnUiThread {
                        listener.onSuccess(addresses.firstOrNull())
                    }
                }

                override fun onError(errorMessage: String?) {
                    listener.onError(
                        GeocoderException(errorMessage ?: "Unable to find address via requestAddress for zipcode")
                    )
                }
            }
            geocoder.getFromLocationName(
                zipCode,
                1,
                geoCoderListener
            )
        } else {
            try {
                // When reached from requestAddressSilently or requestLocationByZipcode, this runs
                // on the Default dispatcher, so the listener is called there.
                val address = geocoder.getFromLocationName(zipCode, 1)
                listener.onSuccess(address?.firstOrNull())
            } catch (e: Exception) {
                listener.onError(GeocoderException(e.message ?: "Unable to find address via requestAddress for zipcode"))
            }
        }
    }

    private fun requestLocationByZipcode(zipCode: String, locationListener: LocationListener) {
        backgroundScope.launch {
            requestAddress(zipCode, object : AddressListener {
                override fun onSuccess(address: Address?) {
                    // The address is accepted only when it exists and its country code is US or
                    // USA. The resulting Location carries only latitude and longitude.
                    if (address?.countryCode in countryCodes && address != null) {
                        val location = Location("").apply {
                            longitude = address.longitude
                            latitude = address.latitude
                        }
                        saveAddress(zipCode, address)

                        locationListener.onSuccess(location)
                    } else {
                        // Calls this listener's own onError, so a rejected address is forwarded
                        // and logged just like a geocoder failure.
                        onError(ZipcodeException("requestLocationByZipcode: address maybe null or invalid " + address?.countryCode))
                    }
                }

                override fun onError(e: LocationException) {
                    locationListener.onError(e)
                    NBCLog.w("LOCATION", "requestLocationByZipcode: Can't find address", e)
                }
            })
        }
    }

    fun updatePermissionState(isAppLaunch: Boolean) {
        // Denied permission clears the flag only while device location is on. Granted permission
        // sets it only while UserConfigs.noTracking is set. Any other state leaves the flags
        // unchanged.
        if (locationState == LocationState.DENIED && UserConfigs.deviceLocationOn) {
            UserConfigs.setDeviceLocationEnabled(false)
            AppModule.eventTracker.disableLocationTracking()
        } else if (locationState == LocationState.GRANTED) {
            if (UserConfigs.noTracking) {
                UserConfigs.setDeviceLocationEnabled(true)
                AppModule.eventTracker.enableLocationTracking()
            }
        }

        // Runs in every case after the flags change, so the zip code and prompt state follow the
        // new permission.
        LocalNewsManager.updateZipCode()
        updateLocalNewsFomoState(isAppLaunch)
    }

    private fun updateLocalNewsFomoState(isAppLaunch: Boolean) {
        // The prompt is considered only when permission is denied and the local-news module is
        // hidden; any other case disables it.
        val shouldShowFomo =
            locationState == LocationState.DENIED && LocalNewsManager.moduleState == LocalNewsManager.LocalNewsState.HIDE

        if (shouldShowFomo) {
            val fomoCount = AppModule.sharedPreferences.getInt(
                "localNewsFomoCountKey", 0
            )

            val maxSessionCount =
                AppModule.context.resources.getInteger(R.integer.local_news_fomo_max_session_count)

            // The count rises only on app launch. Example with a maximum of 3: counts 0 to 3 show
            // FULL, so the first four launches show it and raise the count to 4. After that the
            // prompt is COLLAPSED.
            if (fomoCount <= maxSessionCount) {
                if (isAppLaunch) {
                    AppModule.sharedPreferences.edit {
                        putInt("localNewsFomoCountKey", fomoCount + 1)
                    }
                }
                LocalNewsManager.setFomoState(LocalNewsManager.LocalNewsFomoState.FULL)
            } else {
                LocalNewsManager.setFomoState(LocalNewsManager.LocalNewsFomoState.COLLAPSED)
            }
        } else {
            LocalNewsManager.setFomoState(LocalNewsManager.LocalNewsFomoState.DISABLED)
        }
    }
}
