/*
 * Rebuilds a DataSourcesStream whenever the store reports a different active video source, and
 * sends each notification that stream emits back into the store as a NotificationReceivedAction.
 * newState records the latest non-null Leap and pushes the active source into a relay. init must
 * run first, because it creates both the store subscription and the relay subscription. The
 * current stream and its notification subscription live in fields and in the composite, so dispose
 * tears down both.
 */
package com.solroria.main.components;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.solroria.common.api.ApiClient;
import com.solroria.common.models.leap.Leap;
import com.solroria.common.models.leap.Notification;
import com.solroria.common.models.leap.videosources.VideoSource;
import com.solroria.main.datasources.DataSourcesStream;
import com.solroria.main.redux.ReStore;
import com.solroria.main.redux.actions.NotificationReceivedAction;
import com.solroria.main.redux.state.AppState;
import com.solroria.main.util.DisposableUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Objects;

import org.rekotlin.Store;
import org.rekotlin.StoreSubscriber;
import org.rekotlin.Subscription;

public class DataSourcesStreamManager implements Disposable, StoreSubscriber<AppState> {

  private final CompositeDisposable compositeDisposable = new CompositeDisposable();
  private final ApiClient apiClient;
  private BehaviorRelay<VideoSource> activeVideoSource = BehaviorRelay.create();
  private DataSourcesStream existingStream;
  private Disposable currentStreamNotifications;
  private Leap leap;
  private final Store<AppState> store = ReStore.getStore();

  public DataSourcesStreamManager(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  public DataSourcesStreamManager init() {
    // skipRepeats keeps newState from running for states the store sees as unchanged. If the store
    // hands over its current state at once, the BehaviorRelay holds that source until the next
    // line subscribes.
    store.subscribe(this, Subscription::skipRepeats);

    compositeDisposable.add(activeVideoSource.distinctUntilChanged()
        .subscribe(this::onActiveSourceDefined));

    return this;
  }

  /**
   * Tears down the previous stream and its notification subscription before building a new one, so
   * at most one stream is live. A Leap with no pid leaves no stream running.
   */
  private void onActiveSourceDefined(VideoSource videoSource) {
    if (existingStream != null) {
      existingStream.dispose();
      compositeDisposable.delete(existingStream);
    }

    if (currentStreamNotifications != null) {
      currentStreamNotifications.dispose();
      compositeDisposable.delete(currentStreamNotifications);
    }

    if (leap.getPid() == null) {
      return;
    }

    existingStream = new DataSourcesStream(leap, apiClient);
    compositeDisposable.add(existingStream);

    currentStreamNotifications =
      existingStream.getNotificationsStream().flatMap(notifications -> Observable.fromIterable(notifications))
        .distinctUntilChanged((notification1, notification2) -> Objects.equals(notification1.getIdentifier(), notification2.getIdentifier()))
        .subscribe(this::onNotification);

    compositeDisposable.add(currentStreamNotifications);
  }

  private void onNotification(Notification notification) {
    ReStore.dispatchMain(new NotificationReceivedAction(notification));
  }

  @Override
  public void dispose() {
    store.unsubscribe(this);
    DisposableUtils.dispose(compositeDisposable);
  }

  @Override
  public boolean isDisposed() {
    return compositeDisposable.isDisposed();
  }

  @Override
  public void newState(AppState state) {
    if (state.getConfigState() != null && state.getConfigState().getLeap() != null) {
      leap = state.getConfigState().getLeap();
    }

    if (state.getControllerState() == null || state.getControllerState().getActiveVideoSource() == null) {
      return;
    }

    // distinctUntilChanged in init drops a repeated identical source, so the stream is rebuilt
    // only when the source really changes.
    activeVideoSource.accept(state.getControllerState().getActiveVideoSource());
  }

}
