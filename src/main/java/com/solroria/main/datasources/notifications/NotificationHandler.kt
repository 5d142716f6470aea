/*
 * Turns one notification into a Completable: user messages are posted to the outbound bus, while
 * redirect and PID-update notifications start a timer that replaces the current PidResource with
 * one carrying the new PID. On construction the handler subscribes to the config state and keeps
 * the last non-null resource, which the timer callback reads when it fires. Timer subscriptions go
 * into a composite disposable, so disposing the handler cancels a redirect that has not fired yet.
 */
package com.solroria.main.datasources.notifications

import com.solroria.androidadinsertion.redux.state.ConfigState
import com.solroria.common.constants.AdLevel
import com.solroria.common.json.JsonConverter
import com.solroria.common.models.PidResource
import com.solroria.common.models.Resource
import com.solroria.common.models.leap.Notification
import com.solroria.common.models.leap.NotificationActionType
import com.solroria.common.models.leap.unwrapToString
import com.solroria.main.OutboundBus
import com.solroria.main.events.NotificationEvent
import com.solroria.main.events.UserMessageNotificationEvent
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.actions.PendingOutboundNotificationEventDefinedAction
import com.solroria.main.redux.actions.PendingRedirectClearedAction
import com.solroria.main.redux.actions.PendingRedirectDefinedAction
import com.solroria.main.redux.actions.PreRedirectPidDefinedAction
import com.solroria.main.redux.actions.ResourceUpdated
import com.solroria.main.redux.state.AppState

import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.Random
import java.util.concurrent.TimeUnit

import kotlin.math.abs

import kotlinx.coroutines.launch

import org.rekotlin.Store
import org.rekotlin.StoreSubscriber

import timber.log.Timber

class NotificationHandler(private val notification: Notification, private val jsonConverter: JsonConverter) : Disposable, StoreSubscriber<ConfigState?> {
	private var resource: Resource? = null
	private val compositeDisposable = CompositeDisposable()
	private val appStore: Store<AppState> = ReStore.getStore()

	init {
		// Selecting only configState means newState receives the config slice, not the whole
		// AppState.
		appStore.subscribe(this) { it.select { appState -> appState.configState } }
	}

	/**
	 * Any other action, a null action or a thrown exception falls through to an already-completed
	 * Completable.
	 */
	fun handleNotification(): Completable {
		try {
			val action = notification.action
			if (action != null) {
				when (action) {
					NotificationActionType.USER_MESSAGE -> return handleUserMessageNotification()
					NotificationActionType.REDIRECT_USER, NotificationActionType.UPDATE_PID -> return handleRedirectNotification()
					else -> {
					}
				}
			} else {
				Timber.i("Received notification with unhandled action: %s", notification.unwrapToString(jsonConverter))
			}
		} catch (e: Exception) {
			Timber.e(e, "Error handling notification")
		}

		return Completable.complete()
	}

	private fun handleUserMessageNotification(): Completable {
		// A null display text completes immediately without posting any event.
		val displayText = notification.displayText ?: run {
			Timber.e("No text to display. Doing Nothing")
			return Completable.complete()
		}
		OutboundBus.getOutboundBus().post(UserMessageNotificationEvent.create(displayText))
		Timber.i("Received user message notification: %s", notification.unwrapToString(jsonConverter))
		return Completable.complete()
	}

	private fun handleRedirectNotification(): Completable {
		// Both null and empty PIDs stop here, so the timer callback can rely on a non-empty
		// newPID.
		if (notification.newPID.isNullOrEmpty()) {
			Timber.e("No new pid in notification. Doing Nothing")
			return Completable.complete()
		}

		return Completable.create { emitter ->
			var delay = notification.notificationDuration?.toInt() ?: return@create emitter.onComplete()
			// Below -1 picks a random delay up to its magnitude; -1 redirects immediately
			when {
				// For example, -5000 becomes a random delay from 0 up to 4999 milliseconds, while
				// a positive value is used as-is in milliseconds.
				delay < -1 -> {
					delay = Random().nextInt(abs(delay))
				}
				delay == -1 -> {
					delay = 0
				}
			}

			Timber.i("Handling notification: %s", notification.unwrapToString(jsonConverter))

			// A zero delay, whether given or drawn at random, skips both this pending-redirect
			// action and the matching clear in onTimeForPidRedirect.
			if (delay != 0) {
				ReStore.dispatchMain(PendingRedirectDefinedAction(notification))
			}
			// The timer emits once after the delay, and the callback completes the emitter.
			val disposable = Observable.timer(delay.toLong(), TimeUnit.MILLISECONDS)
					.subscribe(onTimeForPidRedirect(emitter, delay))

			compositeDisposable.add(disposable)
		}
	}

	private fun onTimeForPidRedirect(emitter: CompletableEmitter, delayInMilliSeconds: Int): Consumer<Long> = Consumer {
		// If no PidResource has been received from the config state yet, the Completable just
		// completes with no redirect.
		val pidResource = resource as? PidResource ?: return@Consumer emitter.onComplete()

		val oldPid = pidResource.pid
		// The event records both the PID being replaced and the new one.
		val notificationEvent = NotificationEvent(notification, oldPid, notification.newPID)
		ReStore.dispatchMain(PendingOutboundNotificationEventDefinedAction(notificationEvent))

		notification.newPID?.let { newPid ->
			ReStore.dispatchMain(PreRedirectPidDefinedAction(newPid))

			// The new resource keeps the old leap URL and auth provider, and its ad level is
			// forced to midroll only.
			val newResource = PidResource(newPid, pidResource.leapUrl)
			newResource.authProvider = pidResource.authProvider
			newResource.adLevel = AdLevel.MIDROLL_ONLY

			if (delayInMilliSeconds != 0) {
				ReStore.dispatchMain(PendingRedirectClearedAction())
			}
			// The pending redirect is cleared before the new resource is dispatched.
			ReStore.dispatchMain(ResourceUpdated(newResource))
		}

		emitter.onComplete()
	}

	override fun isDisposed(): Boolean = compositeDisposable.isDisposed

	override fun dispose() {
		compositeDisposable.dispose()
		// The store is used on the main thread only; a handler may be disposed on a timer thread.
		ReStore.mainScope.launch { appStore.unsubscribe(this@NotificationHandler) }
	}

	override fun newState(state: ConfigState?) {
		// A null state or a null resource leaves the previously stored resource in place.
		if (state != null) {
			val resourceProp = state.resource
			if (resourceProp != null) {
				resource = resourceProp
			}
		}
	}
}
