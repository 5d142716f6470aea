/*
 * Holds the process-wide local news module state and active zip code, and drives the weather and
 * news loaders from them. The zip comes from the user's setting, the device location or nowhere,
 * depending on UserConfigs. Device lookups use the fused location client, then an address lookup
 * on a background coroutine, then return to the main thread. Every path ends in updateZipCode(zip,
 * source, state).
 */
package com.cylara.utils

import android.location.Address
import android.location.Location
import android.os.Handler
import android.os.Looper

import com.google.android.gms.location.LocationServices
import com.cylara.analytics.AnalyticsGlobalData
import com.cylara.analytics.AnalyticsGlobalDataKey
import com.cylara.analytics.EventTrackerUtil
import com.cylara.featureflags.ConfigManager
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Keeps the local news module state and the zip code used to load local news and weather.
 */
object LocalNewsManager {
    enum class LocalNewsState(private val value: String) {
        SHOW("Show"),
        HIDE("Hide")
    }
    enum class LocalNewsFomoState(private val value: String) {
        FULL("Full"),
        DISABLED("Disabled"),
        COLLAPSED("Collapsed")
    }
    enum class ZipCodeSource(private val value: String) {
        USER("User provided"),
        LOCATION("Device location"),
        UNDEFINED("Underfined")
    }

    private val configWeatherUpdateMinutes = AppModule.modelStore.appConfig.local?.weatherUpdateMinutes

    private val configNewsUpdateMinutes = AppModule.modelStore.appConfig.local?.newsUpdateMinutes

    /**
     * Both intervals are read once from appConfig when the object is first used, in milliseconds,
     * and fall back to 10 minutes.
     */
    private val weatherLoader = WeatherLoader("weathersLastUpdateTime", getUpdateInterval(configWeatherUpdateMinutes,10))

    private val newsLoader = LocalNewsLoader("localNewsLastUpdateTime", getUpdateInterval(configNewsUpdateMinutes,10))

    /**
     * Starts hidden; only updateZipCode changes it, so updateData stops the loaders until some
     * path sets SHOW.
     */
    var moduleState = LocalNewsState.HIDE
        private set
    private var zipCode: String? = null
    private var zipCodeSource = ZipCodeSource.UNDEFINED
    private var fomoState = LocalNewsFomoState.DISABLED

    private val backgroundScope = CoroutineScope(Dispatchers.Default)

    private val mainHandler = Handler(Looper.getMainLooper())

    fun getZipCode(): String? {
        return zipCode
    }

    /**
     * Sends the zip to ConfigManager custom data, with null sent as an empty string. The
     * comparison must run before zipCode is assigned, or a change would never be seen and the
     * loaders would keep data for the old zip. Setting the same value again skips invalidation but
     * still requests the address.
     */
    private fun setZipCode(value: String?) {
        val zipCodeUpdateData: Map<ConfigManager.CustomData, Any> = mapOf(Pair(ConfigManager.CustomData.ZIP_CODE, value ?: ""))
        ConfigManager.updateCustomData(zipCodeUpdateData)
        if (zipCode != value) {
            invalidateData()
        }
        LocationUtility.requestAddressSilently(value)
        zipCode = value
    }

    fun setFomoState(fomoState: LocalNewsFomoState) {
        this.fomoState = fomoState
    }

    /**
     * Null or 0 falls back to defaultMinutes. Example: config 15 gives 15*60*1000 = 900000 ms, and
     * config 0 with default 10 gives 600000.
     */
    private fun getUpdateInterval(configMinutes: Int?, defaultMinutes: Int): Long {
        val minutesToUpdate = if (configMinutes == 0 || configMinutes == null) {
            defaultMinutes
        } else
            configMinutes

        return minutesToUpdate * 60*1000L
    }

    /**
     * Refreshes weather, then news, with the same listener while the module is shown; when it is
     * hidden, stops both loaders instead.
     */
    fun updateData(listener: LocalItemLoader.Listener){
        if(moduleState == LocalNewsState.SHOW) {
            weatherLoader.loader.updateData(listener)
            newsLoader.loader.updateData(listener)
        } else
            stopUpdates()
    }

    fun stopUpdates(){
        newsLoader.loader.stopUpdates()
        weatherLoader.loader.stopUpdates()
    }

    private fun invalidateData(){
        newsLoader.loader.invalidateData()
        weatherLoader.loader.invalidateData()
    }

    /**
     * Returns the text after the last slash of the news data id, so an id with no slash comes back
     * whole. Returns null when there is no data.
     */
    fun getAffiliateName(): String? {
        return newsLoader.data?.id?.substringAfterLast("/")
    }

    /**
     * Location off with tracking allowed uses the saved user zip. Location on starts an
     * asynchronous lookup that sets the zip later. Otherwise the zip is cleared and the module
     * hidden. Analytics reads zipCodeSource as it stands when this returns.
     */
    fun updateZipCode(){
        if(!UserConfigs.deviceLocationOn && !UserConfigs.noTracking)
            updateZipCode(UserConfigs.userZipCode, ZipCodeSource.USER)
        else if(UserConfigs.deviceLocationOn){
            findZipCodeByDeviceLocation()
        } else
            updateZipCode("", ZipCodeSource.UNDEFINED, LocalNewsState.HIDE)

        AnalyticsGlobalData.setValue(AnalyticsGlobalDataKey.LOCATION_STATUS, EventTrackerUtil().getLocationStatus(zipCodeSource))
    }

    fun updateZipCode(zipCode: String, source: ZipCodeSource, state: LocalNewsState = LocalNewsState.SHOW) {
        setZipCode(zipCode)
        this.zipCodeSource = source
        this.moduleState = state
    }

    /**
     * Needs GRANTED permission. No permission, a null last location or a failed request each clear
     * the zip, hide the module and report false. A found location is stored in UserConfigs before
     * the address lookup.
     */
    fun findZipCodeByDeviceLocation(onResult: ((Boolean) -> Unit)? = null) {
        if(  LocationUtility.locationState == LocationState.GRANTED){
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(AppModule.context)

            fusedLocationClient.lastLocation
                .addOnSuccessListener { location ->
                    if(location != null) {
                        UserConfigs.updateLocation(location)
                        findZipCodeByLocation(location) {
                            result ->
                            onResult?.invoke(result)
                        }

                    } else {
                        NBCLog.d("LOCATION", "findDeviceLocation: Location is not found")
                        updateZipCode("", ZipCodeSource.UNDEFINED, LocalNewsState.HIDE)
                        onResult?.invoke(false)
                    }
                }
                .addOnFailureListener {
                    updateZipCode("", ZipCodeSource.UNDEFINED, LocalNewsState.HIDE)
                    onResult?.invoke(false)
                }
        } else {
            updateZipCode("", ZipCodeSource.UNDEFINED, LocalNewsState.HIDE)
            onResult?.invoke(false)
        }
    }

    /**
     * The lookup runs on the default dispatcher; results and state changes are handled on the
     * main thread.
     */
    fun findZipCodeByLocation(location: Location, onResult: ((Boolean) -> Unit)?) {
        backgroundScope.launch {
            LocationUtility.requestAddress(location, object : AddressListener {
                override fun onSuccess(address: Address?) {
                    // Posting keeps all state writes on the main thread. onResult gets true
                    // whenever an address came back, even if the module ended hidden.
                    mainHandler.post {
                    if (address != null) {
                        // Only a non-empty postal code that passes US validation is saved and
                        // shown, with LOCATION as its source.
                        if(!address.postalCode.isNullOrEmpty()) {
                            if(USZipcodeTextValidator.validate(address.postalCode)) {
                                LocationUtility.saveAddress(address.postalCode, address)
                                updateZipCode(address.postalCode, ZipCodeSource.LOCATION)
                            } else {
                                updateZipCode("", ZipCodeSource.UNDEFINED, LocalNewsState.HIDE)
                            }
                        } else {
                            updateZipCode("", ZipCodeSource.UNDEFINED, LocalNewsState.HIDE)
                        }
                    } else  {
                        updateZipCode("", ZipCodeSource.UNDEFINED, LocalNewsState.HIDE)
                    }
                    onResult?.invoke(true)
                    }
                }

                // Errors are logged, then handled like a missing address, but report false.
                override fun onError(error: LocationException) {
                    NBCLog.w("LOCATION", "findZipCodeByLocation: Can't find address", error)
                    mainHandler.post {
                    updateZipCode("", ZipCodeSource.UNDEFINED, LocalNewsState.HIDE)
                    onResult?.invoke(false)
                    }

                }

            })
        }
    }

}
