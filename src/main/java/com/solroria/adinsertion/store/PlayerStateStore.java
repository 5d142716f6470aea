/*
 * Holds a single PlayerState in the manner of a redux store. dispatch replaces the state with a
 * reducer's result and pushes the new state to a PublishSubject from a single-thread executor.
 * updatesTo turns that stream into a per-selector stream that skips null or failing selections and
 * repeated values. getOnce reads the current state directly, and outbound events go to subscribers
 * through the RxBus.
 */
package com.solroria.adinsertion.store;

import android.view.View;

import com.dreamsocket.events.RxBus;
import com.google.android.reexoplayer2.ExoPlayer;
import com.google.android.reexoplayer2.source.hls.HlsManifest;
import com.google.android.reexoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.reexoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solroria.adinsertion.events.InternalErrorEvent;
import com.solroria.adinsertion.exoplayer.model.HlsSegment;
import com.solroria.androidadinsertion.util.Optional;

import io.reactivex.Observable;
import io.reactivex.functions.BiPredicate;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class PlayerStateStore {

    // Types that bubbleWrap returns as they are, without copying
    private static final Class[] ACTUAL_PRIMITIVE_TYPES = {
            Void.TYPE, Void.class,
            Boolean.TYPE, Boolean.class,
            Character.TYPE, Character.class,
            Byte.TYPE, Byte.class,
            Short.TYPE, Short.class,
            Integer.TYPE, Integer.class,
            Long.TYPE, Long.class,
            Float.TYPE, Float.TYPE,
            Double.TYPE, Double.class
    };

    /**
     * bubbleWrap also returns these classes as they are; contains compares with equals, so only
     * these exact classes match, not their subclasses.
     */
    private static final Class[] WHITELIST = {
            HlsManifest.class,
            HlsMediaPlaylist.class,
            HlsMasterPlaylist.class,
            HlsSegment.class,
            HlsMediaPlaylist.Segment.class,
    };

    /**
     * Linear scan; value must not be null, because its equals is called.
     */
    private static <T> boolean contains(T[] arr, T value) {
        for (T t : arr) {
            if (value.equals(t)) return true;
        }
        return false;
    }

    private static boolean actuallyPrimitive(Class clazz) {
        return contains(ACTUAL_PRIMITIVE_TYPES, clazz);
    }

    private static final Gson GSON = new Gson();

    /**
     * Returns null, primitive wrappers, View, String, Optional and ExoPlayer subtypes, and the
     * listed classes as they are. Maps, lists and sets get unmodifiable views, which still show
     * later changes to the backing collection. Anything else is copied by a Gson round trip
     * through a JSON tree, and if that throws, the input is returned after logging.
     */
    private static <R> R bubbleWrap(R input) {
        if (input == null) return input;

        Class clazz = input.getClass();
        if (actuallyPrimitive(clazz)
                || View.class.isAssignableFrom(clazz)
                || String.class.isAssignableFrom(clazz)
                || Optional.class.isAssignableFrom(clazz)
                || ExoPlayer.class.isAssignableFrom(clazz)
                || contains(WHITELIST, clazz)) return input;

        if (Map.class.isAssignableFrom(clazz)) return (R) Collections.unmodifiableMap((Map<?, ?>) input);
        if (List.class.isAssignableFrom(clazz)) return (R) Collections.unmodifiableList((List<?>) input);
        if (Set.class.isAssignableFrom(clazz)) return (R) Collections.unmodifiableSet((Set<?>) input);

        try {
            // The runtime class is passed, so fields declared on the subclass are kept in the
            // copy.
            JsonElement serialized = GSON.toJsonTree(input, clazz);
            return (R) GSON.fromJson(serialized, clazz);
        } catch (Exception e) {
            Timber.e(e, "Could not duplicate object");
        }
        return input;
    }

    /**
     * Only dispatch replaces this, under the store's lock; getOnce reads it without the lock.
     */
    private PlayerState playerState;
    private RxBus rxBus;
    private PublishSubject<PlayerState> source;
    private final ExecutorService executorService;


    public PlayerStateStore() {
        rxBus = new RxBus();
        source = PublishSubject.create();
        executorService = Executors.newSingleThreadExecutor();
        playerState = new PlayerState();
    }


    /**
     * Synchronized so that each reducer runs on the result of the one before and no update is
     * lost.
     */
    synchronized public void dispatch(PlayerStateActions.PlayerStateReducer reducer) {
        playerState = reducer.reduce(playerState);
        // The task reads the playerState field when it runs, so it emits whatever state is current
        // at that moment. The single thread keeps emissions in order and off the caller's thread.
        // PublishSubject does not replay, so subscribers only see states dispatched after they
        // subscribe.
        executorService.submit(() -> {
            source.onNext(playerState);
        });
    }

    public boolean isNotEmpty(Object obj) {
        return !(obj instanceof Empty);
    }

    /**
     * A null selection, or a selector that throws, becomes Empty and is filtered out, and a throw
     * also posts an InternalErrorEvent. distinctUntilChanged uses equals, so selections 5, 5, 7
     * emit 5 and 7. If building the chain throws, the caller gets null.
     */
    public <R> Observable<? extends R> updatesTo(Function<PlayerState, ? extends R> selector) {
        try {
            return (Observable) source.map(playerState -> {
                try {
                    Object selected = selector.apply(playerState);
                    return selected == null ? Empty.INSTANCE : selected;
                } catch (Exception e) {
                    dispatchOutboundEvent(InternalErrorEvent.Companion.create("Missing redux store"));
                    return Empty.INSTANCE;
                }
            })
                    .filter(this::isNotEmpty)
                    .distinctUntilChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The comparator returning true for (previous, current) drops current. If building the chain
     * throws, the caller gets an empty Observable instead of null.
     */
    public <R> Observable<? extends R> updatesTo(Function<PlayerState, ? extends R> selector, PlayerStateSelectorComparator<R> comparator) {
        try {
            return (Observable) source.map(playerState -> {
                        try {
                            Object selected = selector.apply(playerState);
                            return selected == null ? Empty.INSTANCE : selected;
                        } catch (Exception e) {
                            dispatchOutboundEvent(InternalErrorEvent.Companion.create("Missing redux store"));
                            return Empty.INSTANCE;
                        }
                    })
                    .filter(this::isNotEmpty)
                    .distinctUntilChanged(new BiPredicate<Object, Object>() {
                        @Override
                        public boolean test(Object previousObject, Object currentObject) throws Exception {
                            return comparator.isEqual(previousObject, currentObject);
                        }
                    });
        } catch (Exception e) {
            Timber.e(e, "Error creating updatesTo.  Observer will be empty");
        }
        return Observable.empty();
    }

    /**
     * Returns the live state object itself, not a copy.
     */
    public PlayerState getOnce() {
        return playerState;
    }

    /**
     * Returns null when the selector throws, after posting an InternalErrorEvent.
     */
    public <R> R getOnce(Function<PlayerState, ? extends R> selector) {
        try {
            return selector.apply(playerState);
        } catch (Exception e) {
            dispatchOutboundEvent(InternalErrorEvent.Companion.create("Missing value from redux store"));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Falls back to defaultValue both for a null selection and for an exception, and posts no
     * event.
     */
    public <R> R getOnce(Function<PlayerState, ? extends R> selector, R defaultValue) {
        try {
            Object selected = selector.apply(playerState);
            return selected == null ? defaultValue : (R) selected;
        } catch (Exception e) {
            return defaultValue;
        }
    }


    public RxBus getRxBus() {
        return rxBus;
    }

    public void dispatchOutboundEvent(Object event) {
        rxBus.post(event);
    }


    /**
     * Stands in for null inside the streams, since RxJava 2 does not allow null items.
     */
    public static class Empty {
        public static final Empty INSTANCE = new Empty();

        private Empty() {
        }
    }
}
