/*
 * Each access of this Context property builds a fresh PlaybackDataStoreStub.
 */
package com.cylara.video.playbackmarker

import android.content.Context

val Context.playbackStateDataStore: PlaybackDataStoreStub
    get() {
        return PlaybackDataStoreStub()
    }
