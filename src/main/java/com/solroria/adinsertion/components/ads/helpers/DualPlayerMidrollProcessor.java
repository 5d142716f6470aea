/*
 * Drives midroll ad breaks on a second, overlay player. It parses each new playlist from the store
 * into ad-start events, then on each playback-time tick moves them through four stages: scheduled,
 * prepared, loaded and emitted. Playlists are subscribed to only for vod or clip playlists whose
 * ad level allows midrolls. Each stage records its result in PlayerStateStore in maps or sets
 * keyed by the break start time, and later ticks read those back to avoid repeating a stage.
 * Separately, overlay timing updates trigger a further loadAd for the break currently playing.
 */
package com.solroria.adinsertion.components.ads.helpers;

import android.annotation.SuppressLint;

import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.actions.AdCounterIncreaseAction;
import com.solroria.adinsertion.store.actions.AdEventPreppedAction;
import com.solroria.adinsertion.store.actions.EmittedAdEventAction;
import com.solroria.adinsertion.store.actions.LoadAdRequestAction;
import com.solroria.adinsertion.store.actions.PendingAdTimeRunAction;
import com.solroria.adinsertion.store.actions.ResetDualPlayerAdMapsAction;
import com.solroria.adinsertion.store.actions.ScheduledAdEventAction;
import com.solroria.adinsertion.store.models.ExoPlayerTimeInfo;
import com.solroria.androidadinsertion.events.AdManagerEvent;
import com.solroria.androidadinsertion.model.AdCue;
import com.solroria.androidadinsertion.model.AdEvent;
import com.solroria.androidadinsertion.model.AdEventFragment;
import com.solroria.androidadinsertion.model.AdLevel;
import com.solroria.androidadinsertion.model.Fragment;
import com.solroria.androidadinsertion.model.PreparedAdEvent;
import com.solroria.androidadinsertion.model.ResolvedAdCue;
import com.solroria.androidadinsertion.model.ScheduledAdEvent;
import com.solroria.androidadinsertion.util.AdFragmentMapper;
import com.solroria.androidadinsertion.util.DateTimeParsingUtil;
import com.solroria.androidadinsertion.util.DisposableUtils;
import com.solroria.androidadinsertion.util.FragmentManifestGroupExtractor;
import com.solroria.androidadinsertion.util.FragmentMapper;
import com.solroria.androidadinsertion.util.Optional;
import com.solroria.androidadinsertion.util.TagSet;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import timber.log.Timber;

public class DualPlayerMidrollProcessor {

    /**
     * Break last handed to midrollPlayer.playAd; onAdTimeUpdated reloads it, and onTimeForAdEvent
     * compares against it by identity so the same object is not played twice in a row.
     */
    private PreparedAdEvent currentAdEvent;
    private final PlayerStateStore store;
    private CompositeDisposable compositeDisposable;
    private CompositeDisposable perAsset; // Subscriptions tied to the current playlist
    /**
     * True from the moment a playlist arrives until that playlist's fragment stream completes.
     */
    private final AtomicBoolean currentlyParsingManifest = new AtomicBoolean(false);
    /**
     * Atomic because onCurrentTimeUpdate writes it while the time filters read it from the RxJava
     * single scheduler.
     */
    private final AtomicLong currentPlaybackTime = new AtomicLong(0);
    /**
     * Running sum of fragment durations in the current playlist, passed to FragmentMapper as each
     * fragment's start offset.
     */
    private Long accumDuration = 0L;
    /**
     * Previous overlay timing sample; onAdTimeUpdated compares it with the next one to detect
     * buffering and halfway transitions.
     */
    private ExoPlayerTimeInfo lastAdInfo;
    /**
     * Read once in the constructor from the ad options; for vod it shrinks the load window in
     * isTimeToLoadAd to one second after the start.
     */
    private boolean isVod = false;

    private DualPlayerMidrollPlayer midrollPlayer;
    /**
     * Summed manifest durations of the break most recently loaded in onTimeToLoadAd.
     */
    private long fullMidrollDuration = 0;

    public DualPlayerMidrollProcessor(DualPlayerMidrollPlayer midrollPlayer, PlayerStateStore store) {
        this.midrollPlayer = midrollPlayer;
        this.store = store;
        this.compositeDisposable = new CompositeDisposable();
        this.perAsset = new CompositeDisposable();

        // kick this thing off
        store.dispatch(new ResetDualPlayerAdMapsAction());
        isVod = store.getOnce(PlayerState::getAdOptions).getVodAsset();

        // The "" default cannot match vod or clip, so in that case no playlist subscription is
        // made below.
        final String playlistType = store.getOnce(ps -> ps.getLeapResponse().getPlaylistType(), "");
        final Integer adLevel = store.getOnce(ps -> ps.getResource().getAdLevel());

        // Without this subscription no breaks are ever scheduled by this instance, though time
        // ticks still work on whatever the store already holds.
        if (("vod".equals(playlistType) || "clip".equals(playlistType))
                && (AdLevel.ALL_ADS.getAdLevel() == adLevel || AdLevel.MIDROLLS_ONLY.getAdLevel() == adLevel)){
            // Each playlist update is parsed on the computation scheduler through
            // acceptNewManifest.
            this.compositeDisposable.add(store.updatesTo(PlayerState::getPlaylistContent)
                    .observeOn(Schedulers.computation())
                    .subscribe(this::acceptNewManifest));
        }
    }

    public void dispose() {
        // Disposing perAsset stops both the fragment parse and the overlay timing subscription of
        // the current playlist.
        this.perAsset.dispose();
        this.compositeDisposable.dispose();
        fullMidrollDuration = 0L;
    }

    private void onNewAsset() {
        // Start loading process
        perAsset.add(store.updatesTo(PlayerState::getOverlayPlayerInfo, (before, after) -> before == after)
                .observeOn(Schedulers.computation())
                .subscribe(this::onAdTimeUpdated));
        // Fresh sample per playlist, so transitions are judged only against this playlist's
        // updates.
        lastAdInfo = new ExoPlayerTimeInfo();
    }

    private void onAdTimeUpdated(ExoPlayerTimeInfo currentAdInfo) {
        // Fires only on a false-to-true change of doneBuffering or halfDonePlaying with both
        // samples initialized, so each transition causes one loadAd, not one per update.
        if (currentAdInfo.isInitialized() && lastAdInfo.isInitialized()
                && (
                (currentAdInfo.isDoneBuffering() && !lastAdInfo.isDoneBuffering())
                        || (currentAdInfo.isHalfDonePlaying() && !lastAdInfo.isHalfDonePlaying())
        )) {

            // The ad just finished buffering or passed its halfway point: load the current ad event
            // with the duration reported by the overlay player.
             midrollPlayer.loadAd(currentAdEvent, currentAdInfo.getDuration());
        }
        lastAdInfo = currentAdInfo;
    }

    @SuppressLint("CheckResult")
    public void onCurrentTimeUpdate(long currentTime) {
        // The whole tick runs inside Single.create on the subscribing thread; its true or false
        // result is not consumed.
        Single.create(emitter -> {
            // quick escape!
            final Boolean playerInitDone = store.getOnce(PlayerState::getPlayerInitDone);
            if (!playerInitDone) {
                emitter.onSuccess(false);
                return;
            }

            // Stored before any pipeline runs, so every time filter in this tick sees the same
            // value.
            currentPlaybackTime.set(currentTime);

            // The load and emit pipelines both iterate this collection. All three pipelines
            // subscribe on Schedulers.single, which runs them one after another on one shared
            // thread.
            final Collection<PreparedAdEvent> existingAdEvents = store.getOnce(PlayerState::getPreparedAdEvents).values();

            // run the ad event stream list to pull out scheduled ones into being prepped
            Flowable.fromIterable(store.getOnce(PlayerState::getScheduledAdEvents).values())
                    .filter(this::isNotPrepared)
                    .map(this::toPreparedAdEvent)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .subscribeOn(Schedulers.single())
                    .subscribe(this::onAdEventPrepped);

            // run the prepped ad maps here and figure out if it's time to load certain ad events
            Flowable.fromIterable(existingAdEvents)
                    .filter(this::isTimeToLoadAd)
                    .filter(this::loadAdEventNotSent)
                    .subscribeOn(Schedulers.single())
                    .subscribe(this::onTimeToLoadAd);

            Timber.i("");
            // A break is emitted at most once, because adRunnableIsntScheduled drops start times
            // already in the emitted set.
            Flowable.fromIterable(existingAdEvents)
                    .filter(this::adRunnableIsntScheduled)
                    .filter(this::isTimeForAdEvent)
                    .subscribeOn(Schedulers.single())
                    .subscribe(this::onTimeForAdEvent);

            emitter.onSuccess(true);
        }).subscribe();
    }

    private void acceptNewManifest(String playlist) {
        currentlyParsingManifest.set(true);
        store.dispatchOutboundEvent(AdManagerEvent.MANIFEST_LOADED);
        // Drops the previous playlist's parse and timing subscriptions before new ones are added
        // to a fresh container.
        DisposableUtils.dispose(perAsset);
        perAsset = new CompositeDisposable();

        accumDuration = 0L; // new playlist, new accumDuration

        // Line groups become fragments and then ad fragments. Only AD_START fragments whose start
        // time has no scheduled entry go on; each becomes a ScheduledAdEvent and is stored.
        perAsset.add(new FragmentManifestGroupExtractor(playlist)
                .lineGroups()
                .map(lineGroup -> {
                    //Map to fragments, add duration to accumulated duration.
                    final Optional<Fragment> fragment = new FragmentMapper(lineGroup, accumDuration)
                            .getMappedFragment();

                    // The duration is added after FragmentMapper used the old total, so each
                    // fragment's offset is the sum of those before it; durations 6 and 4 give
                    // offsets 0 and 6.
                    if (fragment.get() != null) {
                        accumDuration += fragment.get().getDuration();
                    }
                    return fragment;
                })
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map(fragment -> new AdFragmentMapper(fragment).mapToAdFragment())
                .filter(Optional::isPresent)
                .filter(adFragmentOpt -> adFragmentOpt.get().getAdEvent() == AdEvent.AD_START)
                .map(Optional::get)
                .filter(this::adIsNotAlreadyScheduled)
                .map(this::adEventToSheduledAdEvent)
                .subscribeOn(Schedulers.computation())
                .doOnComplete(() -> {
                    currentlyParsingManifest.set(false);
                })
                .subscribe(this::onScheduledAdEvent)
        );

        // Starts the overlay timing subscription on the new perAsset.
        onNewAsset();
    }

    /**
     * Matches exact start time against the store, so a playlist refresh does not reschedule breaks
     * already seen.
     */
    private Boolean adIsNotAlreadyScheduled(AdEventFragment eventFragment) {
        final Long startTime = eventFragment.getStartTime();
        final Map<Long, ScheduledAdEvent> scheduledAdEvents = store.getOnce(PlayerState::getScheduledAdEvents);
        return !scheduledAdEvents.containsKey(startTime);
    }

    private ScheduledAdEvent adEventToSheduledAdEvent(AdEventFragment aef) {
        List<String> ignoredSCTEAdMessageTypes = store.getOnce(PlayerState::getResource).getIgnoredSCTEAdMessageTypes();

        final ScheduledAdEvent scheduledAdEvent =  new ScheduledAdEvent();
        scheduledAdEvent.setAdEvent(aef.getAdEvent());
        scheduledAdEvent.setFragment(aef.getFragment());

        final List<String> tagList = Arrays.asList(aef.getFragment().getTagList());
        final Long startTime = aef.getStartTime();

        // The cue comes from the fragment's tags, skipping ignored SCTE message types. If no cue
        // results, the event is stored without one and toPreparedAdEvent uses its fallback key.
        final Optional<AdCue> adCue = new TagSet(tagList, startTime, ignoredSCTEAdMessageTypes).toAdCue(store.getOnce(PlayerState::getAdOptions), startTime, 0);
        if (adCue.isPresent()) {
            scheduledAdEvent.setAdCue(adCue.get());
        }

        // Set to the start time so that it's easy to dequeue and we won't get duplicates.
        scheduledAdEvent.setStartTime(startTime);

        // The event is numbered one past the stored counter, and only then is the increase action
        // dispatched.
        final Long count = store.getOnce(PlayerState::getAdCount);
        scheduledAdEvent.setCount(count + 1);

        // Set the counter up for the next go-around
        store.dispatch(new AdCounterIncreaseAction());

        return scheduledAdEvent;
    }

    private void onScheduledAdEvent(ScheduledAdEvent scheduledAdEvent) {
        final Long startTime = scheduledAdEvent.getStartTime();
        // Stored under its start time, which adIsNotAlreadyScheduled and the later stage lookups
        // rely on.
        store.dispatch(new ScheduledAdEventAction(startTime, scheduledAdEvent));
    }

    /**
     * An event counts as prepared when a prepared ad event already exists within 2 seconds of its start time.
     */
    private boolean isNotPrepared(ScheduledAdEvent scheduledAdEvent) {
        Set<Long> prepedKeys = store.getOnce(PlayerState::getPreparedAdEvents).keySet();
        Long startTime = scheduledAdEvent.getStartTime();
        // For example, a prepared key of 60000 hides a scheduled start of 61500 (gap 1500) but not
        // one of 62000 (gap 2000).
        boolean exists = prepedKeys.stream().anyMatch((foo) -> Math.abs(foo - startTime) < 2000L);
        return !exists;
    }

    private Optional<PreparedAdEvent> toPreparedAdEvent(ScheduledAdEvent scheduledAdEvent) {
        // need to find the resolved ad cue, if existing, and make a new prepared ad event
        AdCue adCue = scheduledAdEvent.getAdCue();
        PreparedAdEvent pe = new PreparedAdEvent();

        // Pre-resolved cues are looked up as "id" plus the cue id; an event with no cue uses a
        // fixed fallback id instead.
        String lookupKey = "id" + (adCue != null ? adCue.getId() : -9001);
        Map<String, ResolvedAdCue> one = store.getOnce(PlayerState::getPreResolvedAdCues);
        final boolean exists = one.containsKey(lookupKey);

        if (exists) {
            final ResolvedAdCue r = one
                    .get(lookupKey);
            pe.setResolvedAdCue(r);
            pe.setScheduledAdEvent(scheduledAdEvent);
            return Optional.of(pe);
        } else {
            // With no pre-resolved cue the break stays scheduled only and is retried on every tick
            // until one appears.
            return Optional.ofNull();
        }
    }

    private void onAdEventPrepped(PreparedAdEvent nextAdEvent) {
        store.dispatch(new AdEventPreppedAction(nextAdEvent));
        store.dispatchOutboundEvent(AdManagerEvent.AD_PREP_FINISHED);
    }

    /**
     * The load window opens 2 minutes before start. For live it closes at 75% of the cue duration,
     * for vod 1000 ms after start. For example, live start 600000 with duration 60000 loads while
     * 480000 <= time < 645000.
     */
    private boolean isTimeToLoadAd(PreparedAdEvent preparedAdEvent) {
        boolean okToLoad = false;
        boolean inPlayableRange = false;
        final ResolvedAdCue resolvedAdCue = preparedAdEvent.getResolvedAdCue();
        // Breaks without a resolved cue never load.
        if (resolvedAdCue != null) {
            final Long startTime = preparedAdEvent.getScheduledAdEvent().getStartTime();
            final Long duration = resolvedAdCue.getAdCue().getDuration();
            final Long finishTime = isVod ? startTime + 1000 : startTime + duration; // For vod assets only allow a one second window after the start time
            final long bufferThreshInMillis = 120000L; // 2 minutes
            final double finishThresh = isVod ? 0 : duration * 0.25;
            final long curTime = currentPlaybackTime.get();

            okToLoad = curTime >= startTime - bufferThreshInMillis;
            inPlayableRange = curTime < finishTime - finishThresh;
        }

        return okToLoad && inPlayableRange;
    }

    private boolean loadAdEventNotSent(PreparedAdEvent pre) {
        final Long startTime = pre.getScheduledAdEvent().getStartTime();
        final Map<?, ?> loadAdEventRequests = store.getOnce(PlayerState::getLoadAdRequestSendMap);
        boolean containsKey = loadAdEventRequests
                .containsKey(startTime);
        return !containsKey;
    }

    private void onTimeToLoadAd(PreparedAdEvent pre) {
        // Builds the manifest list read by the loop below, so it must come before the duration
        // sum.
        pre.buildCurrentlyPreparingAdManifests();

        final Long startTime = pre.getScheduledAdEvent().getStartTime();
        // Checked again here as well as in loadAdEventNotSent, so a break already in the send map
        // is not loaded twice.
        if (store.getOnce(PlayerState::getLoadAdRequestSendMap).containsKey(startTime)) {
            return;
        }

        fullMidrollDuration = 0L;
        for (String manifest : pre.getCurrentlyPreparingAdManifests()) {
            // Each manifest's duration string is parsed by DateTimeParsingUtil and summed; ads of
            // 15000 and 30000 give 45000.
            long durationMillis = DateTimeParsingUtil.parseDuration(pre.getResolvedAdCue().getAdSetManifest().getManifestDurations().get(manifest));
            // Adds to the total for this break only; it restarts at zero for each break.
            fullMidrollDuration += durationMillis;
        }

        store.dispatch(new LoadAdRequestAction(pre));

        midrollPlayer.loadAd(pre, fullMidrollDuration);
    }

    /**
     * Any exception from the store makes the break count as already emitted, so it is skipped this
     * tick rather than played.
     */
    private boolean adRunnableIsntScheduled(PreparedAdEvent pre) {
        try {
            return !store.getOnce(PlayerState::getEmittedAdEvents).contains(pre.getScheduledAdEvent().getStartTime());
        }
        catch (Exception exception) {
            Timber.e(exception);
            return false;
        }
    }

    /**
     * For example, start 600000 with duration 30000 passes while 595000 <= time < 625000. A null
     * duration gives finish == start, and then the two tests can never both pass.
     */
    private boolean isTimeForAdEvent(PreparedAdEvent pre) {
        final Long startTime = pre.getScheduledAdEvent().getStartTime();

        final long curtime = currentPlaybackTime.get();
        final long dura = pre.getResolvedAdCue().getDuration() != null ? pre.getResolvedAdCue().getDuration() : 0;
        final long finish = startTime + dura;
        final long five = curtime + 5000L;

        boolean b1 =  five < finish;
        boolean b2 = startTime <= five;

        // we are rendering the ad, only if:
        // 1. current time + 5000 millis is less than finish time
        // 2. current time + 5000 millis is greater or equal than start time
        return b2 && b1; // 1, 2
    }

    private void onTimeForAdEvent(PreparedAdEvent pre) {
        // This emitted check uses the resolved cue's start time, while adRunnableIsntScheduled
        // uses the scheduled event's start time.
        if (store.getOnce(PlayerState::getEmittedAdEvents).contains(pre.getResolvedAdCue().getStartTime())){
            return;
        }

        // Skip the event that is already the current one
        if (currentAdEvent == pre) {
            return;
        }

        // Together with isTimeForAdEvent, play starts only when start < time < finish - 5000.
        final long curtime = currentPlaybackTime.get();
        // Marked emitted only when play starts here, so a break whose start is not yet behind
        // the playhead is retried on a later tick.
        if (pre.getResolvedAdCue() != null
                && pre.getScheduledAdEvent().getStartTime() - curtime < 0
        ) {
            pre.rebuildUnplayedAds();
            final EmittedAdEventAction action = new EmittedAdEventAction(pre);
            store.dispatch(action);

            // Set before playAd so onAdTimeUpdated reloads this break on its next buffering or
            // halfway transition.
            this.currentAdEvent = pre;
            final PendingAdTimeRunAction pendingAdTimeRunAction = new PendingAdTimeRunAction(pre);
            store.dispatch(pendingAdTimeRunAction);

            boolean network;
            network = false;

            midrollPlayer.playAd(pre, network);
        }
    }
}
