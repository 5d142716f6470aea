/*
 * Keeps one DataSourcesStream running for the store's active video source and passes its
 * notifications into the store. Each active-source update disposes of and removes the previous
 * stream and its notification subscription. Only then is a new stream built from the source's pid
 * and the current leap response. A source without a pid leaves no stream running. Notifications
 * arrive as batches, are flattened, and each id reaches the store once as a
 * NotificationReceivedAction.
 */
package com.solroria.adinsertion.components;

import com.solroria.adinsertion.exoplayer.datasources.DataSourcesStream;
import com.solroria.adinsertion.exoplayer.datasources.notifications.Notification;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.actions.NotificationReceivedAction;
import com.solroria.androidadinsertion.model.VideoSource;
import com.solroria.androidadinsertion.util.DisposableUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import okhttp3.OkHttpClient;

//This class manages the dataSource stream listening to changes in the activeVideoSource and managing that
public class DataSourcesStreamManager implements Disposable {
    private final CompositeDisposable compositeDisposable;
    private final PlayerStateStore store;
    private final OkHttpClient okHttpClient;
    /**
     * The stream for the current source, or null before the first source with a pid.
     */
    private DataSourcesStream existingStream;
    private Disposable currentStreamNotifications;

    public DataSourcesStreamManager(PlayerStateStore store, OkHttpClient okHttpClient) {
        this.compositeDisposable = new CompositeDisposable();
        this.store = store;
        this.okHttpClient = okHttpClient;
    }

    public DataSourcesStreamManager init() {
        this.compositeDisposable.add(
                store.updatesTo(PlayerState::getActiveVideoSource)
                .subscribe(this::onActiveSourceDefined)
        );

        return this;
    }

    /**
     * Both old disposables are disposed and then deleted, so the old stream stops before the new
     * one starts and the composite keeps no dead entries.
     */
    private void onActiveSourceDefined(VideoSource activeVideoSource) {
        if (this.existingStream != null) {
            this.existingStream.dispose();
            this.compositeDisposable.delete(this.existingStream);
        }

        if (currentStreamNotifications != null) {
            currentStreamNotifications.dispose();
            compositeDisposable.delete(currentStreamNotifications);
        }

        // The pid is parsed as a decimal int, so a non-numeric pid throws NumberFormatException
        // out of this subscriber.
        if (activeVideoSource.getPid() != null) {
            //Start the data source stream
            this.existingStream = new DataSourcesStream(
                    Integer.parseInt(activeVideoSource.getPid()),
                    store.getOnce().getLeapResponse(),
                    okHttpClient,
                    store
            );

            compositeDisposable.add(existingStream);
            // distinct keeps a set of seen ids for this subscription's lifetime, so a notification
            // repeated in later batches is dispatched only once; the set starts empty again for
            // the next source.
            currentStreamNotifications = existingStream.notifications$
                    .flatMap(Observable::fromIterable)
                    //When you need to deal with an emitting Iterable and don't want it to refire every time.
                    .distinct(Notification::getId)
                    .subscribe(this::onNotification);

            compositeDisposable.add(currentStreamNotifications);
        }
    }

    private void onNotification(Notification note) {
        store.dispatch(new NotificationReceivedAction(note));
    }

    @Override
    public void dispose() {
        // Disposes of the composite, which ends the active-source subscription, the current stream
        // and its notifications together.
        DisposableUtils.dispose(compositeDisposable);
    }

    @Override
    public boolean isDisposed() {
        return compositeDisposable.isDisposed();
    }
}
