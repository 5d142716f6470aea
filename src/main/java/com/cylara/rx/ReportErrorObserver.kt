/*
 * Passes each value to the action and reports errors as nonfatal crashes tagged with errorContext;
 * completion does nothing.
 */
package com.cylara.rx

import com.cylara.injection.AppModule
import rx.Observer

open class ReportErrorObserver<T>(private val errorContext: String, val action: (T) -> Unit = {}) : Observer<T> {
  override fun onNext(value: T) = action(value)

  override fun onError(error: Throwable) {
    AppModule.crashManager.reportNonfatal(error, errorContext)
  }

  override fun onCompleted() {}
}
