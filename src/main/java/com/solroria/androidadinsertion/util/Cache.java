/*
 * Exposes a ConcurrentHashMap as a Map that fills missing keys on demand from a generator
 * function. get() generates and stores a value on a miss, forceGenerate() always calls the
 * generator without storing, and getSingle() wraps either the cached value or a deferred
 * generation in an RxJava Single. Every other Map method delegates straight to the backing map.
 */
package com.solroria.androidadinsertion.util;

import com.solroria.androidadinsertion.util.lambda.Func1;

import io.reactivex.Single;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Cache<TKey, TValue> implements Map<TKey, TValue> {
    /**
     * ConcurrentHashMap rejects null keys and values, so a generator that returns null makes get()
     * throw.
     */
    private final Map<TKey, TValue> cached = new ConcurrentHashMap<>();

    private final Func1<TKey, TValue> generator;

    public Cache(Func1<TKey, TValue> generator) {
        this.generator = generator;
    }

    @Override
    public void clear() {
        cached.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return cached.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return cached.containsValue(value);
    }

    @Override
    public Set<Entry<TKey, TValue>> entrySet() {
        return cached.entrySet();
    }

    /**
     * Returns the cached value, generating and caching it first if absent.
     *
     * This is not atomic: concurrent callers may each invoke the generator.
     */
    @Override
    public TValue get(Object key) {
        if (!cached.containsKey(key)) {
            try {
                // Any exception from the generator, including the NullPointerException from
                // storing a null value, is rethrown wrapped in a RuntimeException.
                cached.put((TKey) key, this.generator.apply((TKey) key));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        return cached.get(key);
    }

    /**
     * Bypasses and leaves unchanged the cached entry, so a later get() can still return the older
     * value.
     */
    public TValue forceGenerate(Object key) {
        return generator.apply((TKey) key);
    }

    @Override
    public boolean isEmpty() {
        return cached.isEmpty();
    }

    @Override
    public Set<TKey> keySet() {
        return cached.keySet();
    }

    @Override
    public TValue put(TKey key, TValue value) {
        return cached.put(key, value);
    }

    @Override
    public void putAll(Map<? extends TKey, ? extends TValue> map) {
        cached.putAll(map);
    }

    @Override
    public TValue remove(Object key) {
        if (cached.containsKey(key)) {
            return cached.remove(key);
        }
        return null;
    }

    @Override
    public int size() {
        return cached.size();
    }

    @Override
    public Collection<TValue> values() {
        return cached.values();
    }

    public boolean has(TKey key) {
        return cached.containsKey(key);
    }

    /**
     * A cache hit is read at once. On a miss, the generator runs each time the Single is
     * subscribed to, and its result is emitted but not stored in the cache.
     */
    public Single<TValue> getSingle(TKey key) {
        if (this.has(key)) {
            return Single.just(this.get(key));
        } else {
            return Single.create(emitter -> {
                emitter.onSuccess(this.generator.apply(key));
            });
        }
    }
}
