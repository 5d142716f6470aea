/*
 * Keeps one per-asset analytics manager for the asset being played, rebuilding it whenever the
 * store's Conviva data or main player changes. init subscribes to both store streams and to
 * player-closed events. A new payload disposes the previous manager before creating the next, and
 * a close only disposes it.
 */
package com.solroria.adinsertion.analytics;

import android.content.Context;

import com.google.android.reexoplayer2.ExoPlayer;
import com.solroria.adinsertion.components.REPlayer;
import com.solroria.adinsertion.events.PlayerClosedEvent;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import okhttp3.OkHttpClient;

public class AnalyticsComponent implements Disposable {

  private final CompositeDisposable compositeDisposable = new CompositeDisposable();
  private final PlayerStateStore store;
  private final OkHttpClient httpClient;
  private final Context context;
  private final REPlayer rePlayer;
  /**
   * Null until the first payload arrives; replaced, not reused, on each payload.
   */
  private PerAssetAnalyticsManager currentAnalyticsManager;

  public AnalyticsComponent(PlayerStateStore store, OkHttpClient httpClient, Context context, REPlayer rePlayer) {
    this.store = store;
    this.httpClient = httpClient;
    this.context = context;
    this.rePlayer = rePlayer;
  }

  public AnalyticsComponent init() {
    Observable<ConvivaData> convivaDataUpdates = store.updatesTo(PlayerState::getConvivaData);
    Observable<ExoPlayer> rePlayerUpdates = store.updatesTo(PlayerState::getMainPlayer);

    // combineLatest emits only after both streams have emitted once, then again whenever either
    // changes, so a new player with unchanged Conviva data still rebuilds the manager.
    compositeDisposable.add(
        Observable.combineLatest(convivaDataUpdates, rePlayerUpdates, PerAssetAnalyticsPayload::new)
            .subscribe(this::onPerAssetPayload)
    );

    compositeDisposable.add(
        store.getRxBus().on(PlayerClosedEvent.class, this)
            .subscribe(this::onPlayerClosed)
    );
    return this;
  }

  private void onPlayerClosed(PlayerClosedEvent event) {
    disposeCurrentAnalyticsManager();

  }

  private void onPerAssetPayload(PerAssetAnalyticsPayload payload) {
    disposeCurrentAnalyticsManager();
    // Only the Conviva data from the payload is used; the player handed to the manager is the one
    // given to the constructor.
    currentAnalyticsManager = new PerAssetAnalyticsManager(
        store,
        httpClient,
        payload.getConvivaData(),
        context,
        rePlayer
    ).init();
  }

  private void disposeCurrentAnalyticsManager() {
    // Guards against having no manager yet and against disposing twice, e.g. a close followed by
    // dispose.
    if (currentAnalyticsManager == null || currentAnalyticsManager.isDisposed()) {
      return;
    }

    currentAnalyticsManager.dispose();
  }

  /**
   * This disposes the store subscriptions and then currentAnalyticsManager.
   */
  @Override
  public void dispose() {
    // Subscriptions go first so that no late payload can build a fresh manager after the current
    // one is torn down.
    compositeDisposable.dispose();
    disposeCurrentAnalyticsManager();
  }

  @Override
  public boolean isDisposed() {
    // Reflects only the subscriptions; the manager's own state is not consulted.
    return compositeDisposable.isDisposed();
  }
}
