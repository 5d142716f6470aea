/*
 * Maps a playlist type string to a PlaylistType. "live" and "vod" are matched exactly, and
 * anything else is UNKNOWN. detectPlaylistType wraps the mapping of the stored response in a
 * Single that computes only when subscribed. An exception thrown there, such as from a null type
 * string, arrives as an error on the Single.
 */
package com.solroria.adinsertion.exoplayer;

import com.solroria.adinsertion.exoplayer.model.VideoSourceResponse;
import com.solroria.androidadinsertion.model.VideoSource;

import io.reactivex.Single;

import okhttp3.OkHttpClient;

public class PlaylistTypeDetector {
    private static final String LIVE = "live";
    private static final String VOD = "vod";
    private static final String PRIMARY = "primary";
    private final VideoSourceResponse videoSourceResponse;
    private final OkHttpClient httpClient;

    public PlaylistTypeDetector(VideoSourceResponse videoSourceResponse, OkHttpClient client) {
        this.videoSourceResponse = videoSourceResponse;
        httpClient = client;
    }

    public Single<PlaylistType> detectPlaylistType() {
        // Single.create routes anything thrown inside the lambda to onError, so subscribers must
        // handle errors.
        return Single.create(emitter -> emitter.onSuccess(getTypeFromVideoSourceResponse(videoSourceResponse)));
    }

    public PlaylistType getTypeFromVideoSourceResponse(VideoSourceResponse videoSourceResponse) {
        PlaylistType playlistType;
        // A string switch compares with equals, so "LIVE" in upper case gives UNKNOWN, and a null
        // string throws a NullPointerException.
        switch (videoSourceResponse.getPlaylistType()) {
            case LIVE:
                playlistType = PlaylistType.LIVE;
                break;
            case VOD:
                playlistType = PlaylistType.VOD;
                break;
            default:
                playlistType = PlaylistType.UNKNOWN;
        }
        return playlistType;
    }

    private PlaylistType getTypeFromVideoSource(VideoSource source) {
        PlaylistType playlistType;
        // The match is case-sensitive as well. "primary" has no break, so it falls into the VOD
        // case.
        switch (source.getType()) {
            case LIVE:
                playlistType = PlaylistType.LIVE;
                break;
            case PRIMARY:
                // Primary types ARE vod types for the purpose of our media player.
            case VOD:
                playlistType = PlaylistType.VOD;
                break;
            default:
                playlistType = PlaylistType.UNKNOWN;
        }
        return playlistType;
    }
}
