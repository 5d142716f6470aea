package com.solroria.adinsertion.components;

import com.solroria.adinsertion.auth.AuthApplier;
import com.solroria.adinsertion.auth.PlayerEntitlement;
import com.solroria.adinsertion.auth.RedirectData;
import com.solroria.adinsertion.auth.model.EntitlementData;
import com.solroria.adinsertion.events.AuthErrorEvent;
import com.solroria.adinsertion.events.AuthRequestStartedEvent;
import com.solroria.adinsertion.exoplayer.model.EventConfig;
import com.solroria.adinsertion.exoplayer.model.v4.AuthFromLeap;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.actions.AuthAppliedToVideoSourceEvent;
import com.solroria.androidadinsertion.model.PlayerVars;
import com.solroria.androidadinsertion.model.Resource;
import com.solroria.androidadinsertion.model.VideoSource;
import com.solroria.androidadinsertion.util.DisposableUtils;
import com.solroria.androidadinsertion.util.Optional;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import okhttp3.OkHttpClient;

import timber.log.Timber;

/**
 * Applies auth to each new active video source and dispatches the result to the store as an
 * AuthAppliedToVideoSourceEvent.
 */
public class AuthHandler implements Disposable {

    private final CompositeDisposable compositeDisposable;
    private final PlayerStateStore store;
    private final OkHttpClient httpClient;

    public AuthHandler(PlayerStateStore store, OkHttpClient httpClient) {
        this.compositeDisposable = new CompositeDisposable();
        this.store = store;
        this.httpClient = httpClient;
    }

    public AuthHandler init() {
        compositeDisposable.add(
                store.updatesTo(PlayerState::getActiveVideoSource)
                        .subscribe(this::onVideoSourceToApplyAuthTo)
        );


        return this;
    }

    private void onVideoSourceToApplyAuthTo(VideoSource videoSource) {
        try {
            PlayerState playerState = store.getOnce();
            AuthFromLeap auth = playerState.getLeapResponse().getAuth();
            EventConfig eventConfig = playerState.getEventConfig();
            Resource resource = playerState.getResource();
            // This cast throws ClassCastException when the resource is not PlayerVars; the outer
            // catch then reports an auth error and passes the source on without auth.
            PlayerVars playerVars = (PlayerVars) resource;

            boolean isNonPidSourceNotFromLeap = videoSource.getPid() == null && !videoSource.getLoadedFromLeap();
            //Sources without a pid that were loaded from leap, and pid sources whose authentication type is "false",
            //are passed on without applying auth
            if (!isNonPidSourceNotFromLeap && (videoSource.getPid() == null || auth.getAuthenticationType().equals("false"))) {
                //This source can and will play, but no auth will be applied.  This could result in an error
                store.dispatch(new AuthAppliedToVideoSourceEvent(videoSource));
                return;
            }

            //If we have an override token, we should apply it to the video source
            if (playerState.getAuthOverrideToken() != null) {
                // The token is appended after a "?", or after a "&" when the source URL already
                // has a query string.
                String authString =  (videoSource.getSourceUrl().contains("?") ? "&" : "?") + playerState.getAuthOverrideToken();
                String modifiedSourceUrl = videoSource.getSourceUrl() + authString;

                // The VideoSource is changed in place, so later readers of the same object see the
                // URL with the token.
                videoSource.setSourceUrl(modifiedSourceUrl);

                store.dispatchOutboundEvent(AuthRequestStartedEvent.create(modifiedSourceUrl));
                store.dispatch(new AuthAppliedToVideoSourceEvent(videoSource));
                return;
            }

            Optional<String> possiblePreRedirectPid = playerState.getPreRedirectPid();

            // A pre-redirect pid, when present, triggers an entitlement lookup before auth is
            // applied.
            String oldPid = possiblePreRedirectPid.isPresent() ? possiblePreRedirectPid.get() : null;
            String newPid = resource.getPid();
            RedirectData redirectData = new RedirectData(oldPid, newPid);

            compositeDisposable.add(
                    Observable.just(redirectData)
                            .flatMap(this::resolveEntitlement)
                            .flatMapSingle(eps -> {
                                EntitlementData entitlementData = eps.isPresent() ? eps.get() : null;
                                AuthApplier authApplier =
                                        new AuthApplier(auth, videoSource, eventConfig, playerVars, entitlementData, httpClient, store);

                                return authApplier.apply();
                            })
                            //If applying auth fails, continue with the unmodified source
                            .onErrorResumeNext(
                                    err -> {
                                        Timber.e(err, "Error applying auth.  Asset may not play successfully");
                                        store.dispatchOutboundEvent(AuthErrorEvent.createAuthErrorEvent("Error applying auth"));
                                        // On failure the original source is still dispatched, so
                                        // playback is attempted without auth.
                                        return Observable.just(videoSource);
                                    }
                            )
                            .subscribe(this::onAuthApplied)
            );
        } catch (Exception ex) {
            Timber.e(ex, "Error applying auth.  Asset may not play successfully");
            store.dispatchOutboundEvent(AuthErrorEvent.createAuthErrorEvent("Error applying auth"));
            // As when applying auth fails, the original source is still dispatched, so playback is
            // attempted without auth.
            store.dispatch(new AuthAppliedToVideoSourceEvent(videoSource));
        }
    }

    private <R> ObservableSource<? extends Optional<EntitlementData>> resolveEntitlement(RedirectData redirectData) {
        // Null and empty old pids both mean there is no redirect to resolve.
        if (redirectData.getOldPid() == null || redirectData.getOldPid().isEmpty()) {
            //Without an old pid there is no redirect to resolve
            return Observable.just(Optional.ofNull());
        }

        Optional<PlayerEntitlement> possibleEntitlement = store.getOnce(PlayerState::getPlayerEntitlement);

        // Without a PlayerEntitlement in the state, auth goes ahead with null entitlement data.
        return possibleEntitlement.isPresent() ? possibleEntitlement.get().getEntitlement(redirectData).map(Optional::of) : Observable.just(Optional.ofNull());
    }

    private void onAuthApplied(VideoSource videoSource) {
        store.dispatch(new AuthAppliedToVideoSourceEvent(videoSource));
    }

    @Override
    public void dispose() {
        DisposableUtils.dispose(compositeDisposable);
    }

    @Override
    public boolean isDisposed() {
        return compositeDisposable.isDisposed();
    }
}
