/*
 * Holds the latest local weather result and refreshes it through an anonymous LocalItemLoader,
 * which requests weather for the zip code from LocalNewsManager and observes the reply on the main
 * thread. Each saved response is cast into data, then a LocalModuleDataUpdatedEvent is posted on
 * the event bus.
 */
package com.cylara.utils

import com.cylara.fragments.BaseFrontFragment
import com.cylara.injection.AppModule
import com.cylara.model.api.JsonFetcher
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.ApiResponse
import com.cylara.model.structures.LocalWeatherResponse
import com.cylara.rx.ReportErrorObserver
import rx.android.schedulers.AndroidSchedulers

class WeatherLoader(private val updateTimerPrefKey: String,
                    private val updateInterval: Long) {

    private var data: LocalWeatherResponse? = null

    val loader: LocalItemLoader = object: LocalItemLoader(updateTimerPrefKey,updateInterval) {
        override fun loadDataFromObserver() {
            cancelCall()
            subscription = AppModule.apiManager.loadLocalWeather(LocalNewsManager.getZipCode())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ReportErrorObserver("WeatherManager: loadDataFromObserver") { responseData: ModelStore.ResponseData<*>? ->
                        if (responseData?.error is JsonFetcher.NoNewDataException){
                            // A NoNewDataException result is saved only while response is still
                            // null. Any other result is saved, whether or not it carries an error.
                            if (response == null) {
                                saveResponse(responseData)
                            }
                        }
                        else
                            saveResponse(responseData)
                    })
            subscription?.let { listener?.onSubscribe(it) }
        }

        override fun saveData(response: ApiResponse?) {
            // A response of any other type throws ClassCastException here; null stays null.
            data = response as LocalWeatherResponse?
            AppModule.eventBus.post(BaseFrontFragment.LocalModuleDataUpdatedEvent())
        }
    }
}
