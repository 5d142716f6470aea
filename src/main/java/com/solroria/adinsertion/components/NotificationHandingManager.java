/*
 * Runs a NotificationHandler for each newly received notification in the store. init subscribes to
 * the store's last received notification with a comparator that counts two notifications as equal
 * when both are null or their ids match. Only changes by id therefore reach onNewNotification.
 * Each handler's Completable runs on the computation scheduler, with errors logged and turned into
 * completion. Nothing is observed until init is called.
 */
package com.solroria.adinsertion.components;

import com.solroria.adinsertion.exoplayer.datasources.notifications.Notification;
import com.solroria.adinsertion.exoplayer.datasources.notifications.NotificationHandler;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.androidadinsertion.util.DisposableUtils;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class NotificationHandingManager implements Disposable {

    private final CompositeDisposable disposable = new CompositeDisposable();
    private final PlayerStateStore store;

    public NotificationHandingManager(PlayerStateStore store) {
        this.store = store;
    }

    public NotificationHandingManager init() {
        // Example: ids A then A compare equal and are skipped, A then B passes through, and null
        // then null compare equal.
        disposable.add(store.updatesTo(PlayerState::getLastReceivedNotification, (notification, otherNotification) -> {
            if (notification == null) {
                return otherNotification == null;
            }

            if (otherNotification == null) {
                return false;
            }

            return notification.getId().equals(otherNotification.getId());
        }).subscribe(this::onNewNotification));

        return this;
    }

    private void onNewNotification(Notification notification) {
        NotificationHandler notificationHandler = new NotificationHandler(notification, store);
        Completable completable = notificationHandler.handleNotification();
        // Each handling is added to the same composite, so dispose also cancels handling still in
        // progress.
        disposable.add(completable
                .subscribeOn(Schedulers.computation())
                .onErrorResumeNext(throwable -> {
                    Timber.e(throwable, "Error processing notification");
                    return Completable.complete();
                })
                .subscribe());
    }

    @Override
    public void dispose() {
        DisposableUtils.dispose(disposable);
    }

    @Override
    public boolean isDisposed() {
        return disposable.isDisposed();
    }

}
