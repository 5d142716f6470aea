/*
 * Feeds player state changes and bus events into a ConvivaAnalyticsApi session for one asset. The
 * constructor reads the enable flag from the store's resource, and init() must then be called.
 * init() either leaves the API null, or initializes the SDK with test or production settings,
 * opens a session, subscribes store fields and bus events to handlers, and finally hooks the API
 * to the REPlayer. Every subscription is gated by isActive(), and ad transitions go through
 * lastReceivedAd so that a no-ad transition is sent only after an ad was recorded. dispose()
 * cancels all subscriptions and pending transitions, then closes the session.
 */
package com.solroria.adinsertion.analytics;

import android.content.Context;

import com.solroria.adinsertion.analytics.helpers.TransitionToAdNotPresentHelper;
import com.solroria.adinsertion.analytics.helpers.TransitionToAdPresentHelper;
import com.solroria.adinsertion.components.REPlayer;
import com.solroria.adinsertion.events.AdBreakCompleteEvent;
import com.solroria.adinsertion.events.CloseSessionEvent;
import com.solroria.adinsertion.events.PlayerErrorEvent;
import com.solroria.adinsertion.events.SeekEnd;
import com.solroria.adinsertion.events.SeekEvent;
import com.solroria.adinsertion.exoplayer.model.SeekableRange;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.androidadinsertion.model.ResolvedAdCue;
import com.solroria.androidadinsertion.model.Resource;
import com.solroria.androidadinsertion.model.VideoSource;
import com.solroria.androidadinsertion.model.vast.Ad;
import com.solroria.androidadinsertion.util.Optional;

import io.reactivex.Maybe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

import timber.log.Timber;

public class PerAssetAnalyticsManager implements Disposable {
	/**
	 * Seconds each ad transition helper may run before the timeout cancels it and the error is
	 * logged.
	 */
	public static final int ANALYTICS_ACTION_TIMEOUT = 5;
	private final OkHttpClient httpClient;
	private final ConvivaData convivaData;
	private final PlayerStateStore store;
	private final CompositeDisposable compositeDisposable = new CompositeDisposable();
	/**
	 * Most recent ad seen from the store, or null when none is recorded; it supplies the previous
	 * ad to the present transition and decides whether a no-ad transition is needed.
	 */
	private final AtomicReference<Ad> lastReceivedAd = new AtomicReference<>(null);
	private final Context context;
	private final REPlayer rePlayer;
	/**
	 * Read once at construction, so init() uses this copy and later changes to the stored resource
	 * have no effect here.
	 */
	private boolean enableConviva;
	/**
	 * Null when analytics are disabled or setup failed; isActive() and dispose() test it, and the
	 * handlers call it directly.
	 */
	private ConvivaAnalyticsApi analyticsApi;

	public PerAssetAnalyticsManager(PlayerStateStore store, OkHttpClient httpClient, ConvivaData convivaData, Context context, REPlayer rePlayer) {
		this.store = store;
		this.httpClient = httpClient;
		this.context = context;
		this.convivaData = convivaData;
		this.rePlayer = rePlayer;
		enableConviva = store.getOnce().getResource().getEnableConviva();
	}

	/**
	 * Returns this so construction and setup can be chained; every subscription is made here
	 * rather than in the constructor.
	 */
	public PerAssetAnalyticsManager init() {
		VideoSource authAppliedVideoSource = store.getOnce(PlayerState::getAuthAppliedActiveVideoSource);
		Resource resource = store.getOnce(PlayerState::getResource);

		if (enableConviva) {
			analyticsApi = new ConvivaAnalyticsApi(convivaData, context, authAppliedVideoSource, store);

			try {
				// Test settings are used only when the resource passes every check in
				// shouldEnableTestMode; otherwise the production URL and id apply.
				if (shouldEnableTestMode(resource)) {
					analyticsApi.initSDKAndClient(context, convivaData.getTouchstoneUrl(), convivaData.getTestId());
					analyticsApi.createSessionWithMetadata();
				} else {
					analyticsApi.initSDKAndClient(context, convivaData.getProdUrl(), convivaData.getProdId());
					analyticsApi.createSessionWithMetadata();
				}
				Timber.i("Conviva Analytics are Enabled");

			} catch (Exception convivaErr) {
				Timber.e(convivaErr, "Error instantiating Conviva");
				analyticsApi = null;
				return this;
			}

			// Each subscription below filters on isActive() and routes errors to handleError; all
			// are held in compositeDisposable so dispose() ends them together.
			compositeDisposable.add(
				store.updatesTo(PlayerState::getSeekableRange)
					  .filter((seekableRange) -> isActive())
					  .subscribe(
						  this::onSeekableRangeChanged,
						  this::handleError
					  )
			);

			compositeDisposable.add(
				store
					  .updatesTo(PlayerState::getCurrentAd)
					  .filter(adOptional -> isActive())
					  .subscribe(
						  this::onCurrentAdUpdated,
						  this::handleError
					  )
			);

			compositeDisposable.add(
				store
					  .updatesTo(PlayerState::getBitrate)
					  .filter(bitrate -> isActive())
					  .subscribe(
						  this::onBitrateDefined,
						  this::handleError
					  )
			);

			compositeDisposable.add(
				  store
						.updatesTo(PlayerState::getCurrentAdCue)
						.filter(adCue -> isActive())
						.subscribe(
							this::onCurrentAdCue,
							this::handleError
						)
			);

			compositeDisposable.add(
				  store.updatesTo(PlayerState::getAvgFrameRate)
						.filter(avgFrameRate -> isActive())
						.subscribe(
							this::onAvgFrameRateDefined,
							this::handleError
						)
			);

			compositeDisposable.add(
				  store.getRxBus().on(SeekEvent.class, this)
						.filter(seekEvent -> isActive())
						.subscribe(
							this::onSeekEvent,
							this::handleError
						)
			);

			compositeDisposable.add(
				  store.getRxBus().on(SeekEnd.class, this)
						.filter(seekEnd -> isActive())
						.subscribe(
							this::onSeekEnd,
							this::handleError
						)
			);

			compositeDisposable.add(
				  store
						.updatesTo(PlayerState::getDuration)
						.filter(duration -> isActive())
						.subscribe(
							this::onDurationDefined,
							this::handleError
						)
			);

			compositeDisposable.add(
				  store.getRxBus().on(CloseSessionEvent.class, this)
						.filter(sessionEvent -> isActive())
						.subscribe(
							this::onClosedSessionEvent,
							this::handleError
						)
			);

			compositeDisposable.add(
				  store.getRxBus().on(AdBreakCompleteEvent.class, this)
						.filter(adCueMidRoll -> isActive())
						.subscribe(
							this::onAdCueCompleted,
							this::handleError
						)
			);

			compositeDisposable.add(
				  store
						.updatesTo(PlayerState::getDuration)
						.filter(duration -> isActive())
						.subscribe(
							this::onDurationDefined,
							this::handleError
						)
			);

			compositeDisposable.add(
				  store
						.getRxBus()
						.on(PlayerErrorEvent.class, this)
						.filter(playerErrorEvent -> isActive())
						.subscribe(
							this::onPlayerErrorEvent,
							this::handleError
						)
			);

			compositeDisposable.add(
				  store.updatesTo(PlayerState::getCdn)
						.filter(cdn -> isActive())
						.subscribe(
							this::onCDNDefined,
							this::handleError
						)
			);

			// Player wiring happens after the session has been created and the subscriptions are
			// in place.
			analyticsApi.getNewPlayerStateManager();
			analyticsApi.createPlayerInterface(rePlayer);
			analyticsApi.setPlayerListener(rePlayer.getPlayer());
		} else {
			Timber.i("Conviva Analytics are Disabled");
			analyticsApi = null;
		}

		return this;
	}

	// fatal error: reported to Conviva, then the session is closed
	private void onPlayerErrorEvent(PlayerErrorEvent event) {
		analyticsApi.reportError("Player Error has happened as fatal", true );
		analyticsApi.closeSession();
	}

	/**
	 * Non-preroll cues mark an ad start and detach the player from the session, while prerolls and
	 * empty cues are ignored here; onAdCueCompleted reverses this.
	 */
	private void onCurrentAdCue(Optional<ResolvedAdCue> resolvedAdCue) {
		if (resolvedAdCue.isPresent()) {
			if(!resolvedAdCue.get().getAdCue().getPreroll()){
				analyticsApi.onAdStart(false,true);
				analyticsApi.detachPlayer();
			}
		}
	}

	/**
	 * Only mid-roll completions are handled, and the player is reattached before the ad end is
	 * reported, the reverse of the order in onCurrentAdCue.
	 */
	private void onAdCueCompleted(AdBreakCompleteEvent event) {
		if (event.getIsMidRoll()) {
			analyticsApi.attachPlayer();
			analyticsApi.onAdEnd();
		}
	}

	private void onSeekableRangeChanged(SeekableRange seekableRange) {
		// do nothing
	}

	/**
	 * Negative bitrates are clamped, so -1 is reported as 0, while non-negative values pass
	 * through unchanged.
	 */
	private void onBitrateDefined(Long bitrate) {
		if(bitrate < 0) {
			bitrate = (long) 0;
		}
		analyticsApi.setBitrate(bitrate);
	}

	private void onDurationDefined(long duration) {
		analyticsApi.setDuration(duration);
	}

	private void onAvgFrameRateDefined(float avgFrameRate) {
		analyticsApi.setAvgFrameRate(avgFrameRate);
	}

	private void onClosedSessionEvent(CloseSessionEvent event) {
		analyticsApi.closeSession();
	}

	private void onSeekEvent(SeekEvent event) {
		analyticsApi.playerSeekStart(event.getSecondsSeekedTo());
	}

	private void onSeekEnd(SeekEnd event) {
		analyticsApi.playerSeekEnd();
	}

	/**
	 * An empty value means no ad is playing; a present one carries the new ad.
	 */
	private void onCurrentAdUpdated(Optional<Ad> adOptional) {
		if (!adOptional.isPresent()) {
			handleTransitionToNoAd();
		} else {
			handleTransitionToAdPresent(adOptional.get());
		}
	}

	/**
	 * The previous ad is captured before the new one is stored so the helper receives both. The
	 * helper runs on the io scheduler under the timeout, failures are logged and swallowed, and
	 * the subscription is tracked so dispose() cancels it.
	 */
	private void handleTransitionToAdPresent(Ad ad) {
		Optional<Ad> previousAd = Optional.of(lastReceivedAd.get());
		lastReceivedAd.set(ad);

		compositeDisposable.add(
			Maybe
			.fromRunnable(new TransitionToAdPresentHelper(ad, previousAd, analyticsApi))
			.subscribeOn(Schedulers.io())
			.timeout(ANALYTICS_ACTION_TIMEOUT, TimeUnit.SECONDS)
			.onErrorResumeNext(e -> {
				Timber.e(e, "Error handling ad transition for analytics");
				return Maybe.empty();
			})
			.subscribe()
		);
	}

	/**
	 * Returns early when no ad was recorded. Because the reference is cleared before the helper is
	 * scheduled, a second empty update in a row sends nothing.
	 */
	private void handleTransitionToNoAd() {
		if (lastReceivedAd.get() == null)
			return;

		lastReceivedAd.set(null);
		compositeDisposable.add(
			Maybe
			.fromRunnable(new TransitionToAdNotPresentHelper(analyticsApi))
			.subscribeOn(Schedulers.io())
			.timeout(ANALYTICS_ACTION_TIMEOUT, TimeUnit.SECONDS)
			.onErrorResumeNext(e -> {
				Timber.e(e, "Error handling ad transition for analytics");
				return Maybe.empty();
			})
			.subscribe()
		);
	}

	/**
	 * Subscriptions are cancelled before the session is closed, so no handler runs against a
	 * closed session; the null check covers disabled or failed setup.
	 */
	@Override public void dispose() {
		compositeDisposable.dispose();

		if (analyticsApi != null) {
			analyticsApi.closeSession();
		}
	}

	/**
	 * Reflects only the subscriptions, not whether the session was closed.
	 */
	@Override public boolean isDisposed() {
		return compositeDisposable.isDisposed();
	}

	private boolean isActive() {
		return analyticsApi != null;
	}

	/**
	 * All five conditions must hold: the flag is on, and the URL and the id are both non-null and
	 * non-empty. For example, the flag on with an empty id falls back to production.
	 */
	private boolean shouldEnableTestMode(Resource resource) {
		return resource.isEnableTouchstone()
			  && resource.getTouchstoneUrl() != null
			  && !resource.getTouchstoneUrl().isEmpty()
			  && resource.getTouchstoneId() != null
			  && !resource.getTouchstoneId().isEmpty();
	}

	private void onCDNDefined(String cdn) {
		analyticsApi.setCDN(cdn);
	}

	/**
	 * Only logs; in RxJava an error still terminates the stream that raised it, so that handler
	 * receives no further updates.
	 */
	private void handleError(Throwable throwable) {
		Timber.e(throwable);
	}
}
