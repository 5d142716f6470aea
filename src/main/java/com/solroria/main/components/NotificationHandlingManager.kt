/*
 * Runs notification handling once for each new notification that shows up in the controller state.
 * newState pushes each notification into a BehaviorRelay. The relay filters out consecutive
 * repeats by identifier, so the same notification sent again with later store updates is not
 * handled twice. Each remaining notification gets a NotificationHandler Completable, which runs on
 * the computation scheduler. The relay subscription and every handling run are tracked in one
 * CompositeDisposable, and dispose stops them together.
 */
package com.solroria.main.components

import com.jakewharton.rxrelay2.BehaviorRelay
import com.solroria.androidadinsertion.redux.state.ControllerState
import com.solroria.common.json.JsonConverter
import com.solroria.common.models.leap.Notification
import com.solroria.main.datasources.notifications.NotificationHandler
import com.solroria.main.redux.ReStore
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.rekotlin.StoreSubscriber
import timber.log.Timber

class NotificationHandlingManager(private val jsonConverter: JsonConverter) : Disposable,
    StoreSubscriber<ControllerState?> {

  private val compositeDisposable = CompositeDisposable()

  private val appStore = ReStore.getStore()

  private val lastReceivedNotification = BehaviorRelay.create<Notification>()

  init {
    // select narrows the subscription so newState gets only the controller state.
    appStore.subscribe(this) {
      it.select { appState ->
        appState.controllerState
      }
    }

    compositeDisposable.add(lastReceivedNotification
        .distinctUntilChanged { prevNotification, currentNotification ->
          prevNotification.identifier == currentNotification.identifier
        }
        .subscribe { notification ->
          notification?.let { onNewNotification(it) }
        }
    )
  }

  private fun onNewNotification(notification: Notification) {

    val notificationHandler = NotificationHandler(notification, jsonConverter)
    val notificationCompletable = notificationHandler.handleNotification()

    compositeDisposable.add(
        notificationCompletable
            .subscribeOn(Schedulers.computation())
            .onErrorResumeNext { error ->
              Timber.e(error, "Error processing notification")
              // Logging the error and completing means a failing notification never reaches
              // subscribe(), which has no error callback.
              Completable.complete()
            }
            // Ends the handler's store subscription, and its pending timer, once its run ends or
            // this manager is disposed.
            .doFinally { notificationHandler.dispose() }
            .subscribe()
    )
  }

  override fun isDisposed(): Boolean {
    return compositeDisposable.isDisposed
  }

  override fun dispose() {
    appStore.unsubscribe(this)
    compositeDisposable.dispose()
  }

  override fun newState(state: ControllerState?) {
    // A null state or null notification leaves the relay unchanged.
    state?.lastReceivedNotification?.let {
      lastReceivedNotification.accept(it)
    }
  }
}
