/*
 * Base for loaders that fetch one ApiResponse and refresh it with an NBCTimer. updateData makes
 * the first load and starts the timer, and later calls only update it. Subclasses fetch in
 * loadDataFromObserver and pass the results to saveResponse, which caches them and hands them to
 * saveData. stopUpdates cancels the timer and any running call and drops the listener.
 */
package com.cylara.utils

import com.cylara.model.store.ModelStore
import com.cylara.model.structures.ApiResponse
import rx.Subscription

abstract class LocalItemLoader(updateTimerPrefKey: String, updateInterval: Long) {

    private var responseReceived: Boolean = false
    var subscription: Subscription? = null
    var listener: Listener? = null
        private set
    private val timer =  NBCTimer( updateTimerPrefKey, updateInterval) { loadDataFromObserver() }

    protected var response: ApiResponse? = null
        private set

    fun stopUpdates() {
        timer.cancel()
        cancelCall()
        listener = null
    }

    fun cancelCall() {
        subscription?.run {
            if (!this.isUnsubscribed) {
                this.unsubscribe()
            }
        }
    }


    fun invalidateData() {
        // Clearing the response makes the next updateData load again and restart the timer.
        response = null
        responseReceived = false
    }

    fun updateData(l: Listener?) {
        // The first non-null listener stays until stopUpdates; with no listener, nothing is
        // loaded.
        if (listener == null) {
            listener = l
        }
        listener?.run {
            if (response == null) {
                loadDataFromObserver()
                // Start the timer for periodic updates
                timer.start()
            } else {
                timer.update()
            }
        }

    }

    protected fun saveResponse(responseData: ModelStore.ResponseData<*>?) {
        responseReceived = true
        response = responseData?.response
        saveData(response)
    }

    abstract fun loadDataFromObserver()
    abstract fun saveData(response: ApiResponse?)

    interface Listener {
        fun onSubscribe(subscription: Subscription)
    }
}
