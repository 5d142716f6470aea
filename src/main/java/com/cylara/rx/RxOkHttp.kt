/*
 * Wraps a blocking OkHttp call as an Observable that runs on the IO scheduler.
 */
package com.cylara.rx

import okhttp3.Call
import okhttp3.Response
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers

fun Call.rxexecute(): Observable<Response> {
	return Observable.create<Response> {
		// Unsubscribing cancels the underlying call, so a request still in flight is aborted.
		it.add(object : Subscription {
			override fun isUnsubscribed(): Boolean {
				return isCanceled()
			}

			override fun unsubscribe() {
				this@rxexecute.cancel()
			}
		})
		it.onNext(this.execute())
		it.onCompleted()
	}.subscribeOn(Schedulers.io())
}
