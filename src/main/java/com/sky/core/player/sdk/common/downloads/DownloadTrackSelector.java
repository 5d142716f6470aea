/*
 * Callback asked to choose tracks for the given track types, reporting back through the
 * completable.
 */
package com.sky.core.player.sdk.common.downloads;

import com.sky.core.player.sdk.common.Completable;

import java.util.Set;

public interface DownloadTrackSelector {
    void onTrackSelectionRequested(Set<Track> trackTypes, Completable<Set<Track>> completable);
}
