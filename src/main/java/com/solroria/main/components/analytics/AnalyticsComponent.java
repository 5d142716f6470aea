/*
 * Keeps one PerAssetAnalyticsManager alive for each ad-state ConvivaData object. Each new object
 * from the store replaces the manager, and a PlayerClosedEvent on the OutboundBus disposes it.
 * Store updates reach onPerAssetPayload through a BehaviorRelay. Use release rather than dispose
 * when the current manager must also be closed.
 */
package com.solroria.main.components.analytics;

import android.content.Context;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.solroria.adinsertion.analytics.AnalyticsDelegate;
import com.solroria.adinsertion.analytics.ConvivaData;
import com.solroria.main.OutboundBus;
import com.solroria.main.events.PlayerClosedEvent;
import com.solroria.main.redux.ReStore;
import com.solroria.main.redux.state.AppState;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.rekotlin.Store;
import org.rekotlin.StoreSubscriber;

public class AnalyticsComponent implements Disposable, StoreSubscriber<AppState> {

  private final CompositeDisposable compositeDisposable = new CompositeDisposable();
  private final Context context;
  private final AnalyticsDelegate analyticsDelegate;
  private PerAssetAnalyticsManager currentAnalyticsManager;
  private BehaviorRelay<ConvivaData> convivaData = BehaviorRelay.create();
  private ConvivaData previousConvivaData = null;
  private final Store<AppState> store = ReStore.getStore();

  public AnalyticsComponent(Context context, AnalyticsDelegate analyticsDelegate) {
    // This subscription happens before context is assigned. The BehaviorRelay holds any state
    // delivered in the meantime and replays it when it is subscribed below, after both fields are
    // set.
    store.subscribe(this);
    this.context = context;
    this.analyticsDelegate = analyticsDelegate;

    compositeDisposable.add(convivaData.subscribe(this::onPerAssetPayload));

    compositeDisposable.add(OutboundBus.getOutboundBus()
        .on(PlayerClosedEvent.class, this)
        .subscribe(this::onPlayerClosed)
    );
  }

  private void onPlayerClosed(PlayerClosedEvent event) {
    disposeCurrentAnalyticsManager();
  }

  private void onPerAssetPayload(ConvivaData convivaData) {
    disposeCurrentAnalyticsManager();
    currentAnalyticsManager = new PerAssetAnalyticsManager(convivaData, context, analyticsDelegate).init();
  }

  private void disposeCurrentAnalyticsManager() {
    // Skips a missing or already disposed manager, so a later close after a replacement or an
    // earlier close does nothing extra.
    if (currentAnalyticsManager != null && !currentAnalyticsManager.isDisposed()) {
      currentAnalyticsManager.dispose();
    }
  }

  public void release() {
    disposeCurrentAnalyticsManager();
    dispose();
  }

  @Override
  public void dispose() {
    store.unsubscribe(this);
    compositeDisposable.dispose();
  }

  @Override
  public boolean isDisposed() {
    return compositeDisposable.isDisposed();
  }

  @Override
  public void newState(AppState state) {
    if (state.getAdState() == null
      || state.getAdState().getConvivaData() == null
      || state.getAdState().getConvivaData() == previousConvivaData) {
      return;
    }

    previousConvivaData = state.getAdState().getConvivaData();
    this.convivaData.accept(state.getAdState().getConvivaData());
  }
}
