/*
 * Holds a manifest string and exposes scheduled ad events as a Flowable that buffers items when
 * downstream falls behind.
 */
package com.solroria.androidadinsertion;

import com.solroria.androidadinsertion.model.ScheduledAdEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

/**
 * Event Emitter for scheduled ad events.
 */
public class AdEventEmitter {

    private final String manifest;

    public AdEventEmitter(String manifest) {
        this.manifest = manifest;
    }

    public Flowable<ScheduledAdEvent> adEvents() {
        return Flowable.create(emitter -> {

        }, BackpressureStrategy.BUFFER);
    }

}
