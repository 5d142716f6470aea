/*
 * Fetches local news for the stored zip code through a LocalItemLoader and observes the result on
 * the main thread. It keeps the response's LocalSectionModule in data and posts an event so fronts
 * can refresh.
 */
package com.cylara.utils

import com.cylara.fragments.BaseFrontFragment
import com.cylara.injection.AppModule
import com.cylara.model.api.JsonFetcher
import com.cylara.model.modules.LocalSectionModule
import com.cylara.model.structures.ApiResponse
import com.cylara.model.structures.LocalNewsResponse
import com.cylara.rx.ReportErrorObserver
import rx.android.schedulers.AndroidSchedulers

class LocalNewsLoader(private val updateTimerPrefKey: String, private val updateInterval: Long) {
    var data: LocalSectionModule? = null
        private set

    val loader = object : LocalItemLoader(updateTimerPrefKey, updateInterval) {
        override fun loadDataFromObserver() {
            // Cancels any earlier fetch so that only one request is in flight.
            cancelCall()
            subscription = AppModule.apiManager.loadLocalNews(LocalNewsManager.getZipCode())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ReportErrorObserver("LocalNewsLoader: loadDataFromObserver") {
                        when (it?.error) {
                            is JsonFetcher.NoNewDataException -> {
                                // NoNewDataException results are saved only when nothing is
                                // cached, so an existing response is not replaced; all other
                                // results, null included, are saved.
                                if (response == null) {
                                    saveResponse(it)
                                }
                            }
                            else -> saveResponse(it)
                        }
                    })
            subscription?.run {
                // The listener receives each new subscription.
                listener?.onSubscribe(this)
            }
        }

        override fun saveData(response: ApiResponse?) {
            // A null response, or one with no LocalSectionModule, sets data to null; the event is
            // posted either way.
            data = (response as LocalNewsResponse?)?.data?.find { it is LocalSectionModule } as? LocalSectionModule
            AppModule.eventBus.post(BaseFrontFragment.LocalModuleDataUpdatedEvent())
        }
    }
}
