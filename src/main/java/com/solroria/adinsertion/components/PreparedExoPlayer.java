/*
 * Holds an ExoPlayer together with the media source prepared for it and an expected duration kept
 * as a formatted string. Depending on the constructor, the player carries either a single HLS
 * source or a concatenating source, so one of the two source getters returns null. Long durations
 * are formatted with DateTimeParsingUtil.formatDuration, while the String constructor stores the
 * value as given.
 */
package com.solroria.adinsertion.components;

import com.google.android.reexoplayer2.SimpleExoPlayer;
import com.google.android.reexoplayer2.source.ConcatenatingMediaSource;
import com.google.android.reexoplayer2.source.hls.HlsMediaSource;
import com.solroria.androidadinsertion.util.DateTimeParsingUtil;

public class PreparedExoPlayer {
    private SimpleExoPlayer simpleExoPlayer;
    private ConcatenatingMediaSource concatenatingMediaSource;
    private HlsMediaSource hlsMediaSource;
    private String expectedDuration;
    public PreparedExoPlayer(SimpleExoPlayer player, HlsMediaSource mediaSource, String expectedDuration) {
        this(player, mediaSource);
        this.expectedDuration = expectedDuration;
    }

    /**
     * Only this constructor disables shuffle mode, which keeps the concatenated sources in order;
     * hlsMediaSource stays null.
     */
    public PreparedExoPlayer(SimpleExoPlayer simpleExoPlayer, ConcatenatingMediaSource concatenatingMediaSource,
            Long expectedDuration) {
        this.simpleExoPlayer = simpleExoPlayer;
        this.simpleExoPlayer.setShuffleModeEnabled(false);
        this.concatenatingMediaSource = concatenatingMediaSource;
        this.expectedDuration = DateTimeParsingUtil.formatDuration(expectedDuration);

    }
    public PreparedExoPlayer(SimpleExoPlayer player, HlsMediaSource mediaSource, Long expectedDuration) {
        this(player, mediaSource);
        // A null duration leaves expectedDuration null instead of being formatted.
        if(expectedDuration != null) this.expectedDuration = DateTimeParsingUtil.formatDuration(expectedDuration);
    }
    /**
     * Base constructor: sets no duration and no concatenating source, so both getters for those
     * return null.
     */
    public PreparedExoPlayer(SimpleExoPlayer simpleExoPlayer, HlsMediaSource hlsMediaSource) {
        this.hlsMediaSource = hlsMediaSource;
        this.simpleExoPlayer = simpleExoPlayer;
    }

    public SimpleExoPlayer getSimpleExoPlayer() {
        return simpleExoPlayer;
    }

    public HlsMediaSource getHlsMediaSource() {
        return hlsMediaSource;
    }

    public ConcatenatingMediaSource getConcatenatingMediaSource() { return concatenatingMediaSource; }

    public String getExpectedDuration() {
        return expectedDuration;
    }
}
