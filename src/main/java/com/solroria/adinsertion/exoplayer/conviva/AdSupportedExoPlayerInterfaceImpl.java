/*
 * Reports player state and playback measurements to Conviva's PlayerStateManager. State is pushed:
 * setPlayerListener registers a listener that maps each ExoPlayer state change to a Conviva state
 * and first forwards the raw state to the optional PlayerStateListener. Measurements are pulled:
 * Conviva calls getPHT, getBufferLength, getFrameRate and getSignalStrength, which read the
 * ConvivaPlaybackDelegate. The setters wrap their Conviva calls and log failures instead of
 * throwing. cleanUp removes the listener from the delegate's player, so it only detaches it if
 * that is the same player that was passed to setPlayerListener.
 */
package com.solroria.adinsertion.exoplayer.conviva;

import com.conviva.api.Client;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.platforms.android.AndroidNetworkUtils;
import com.google.android.reexoplayer2.ExoPlaybackException;
import com.google.android.reexoplayer2.ExoPlayer;
import com.google.android.reexoplayer2.PlaybackParameters;
import com.google.android.reexoplayer2.Player;
import com.google.android.reexoplayer2.Timeline;
import com.google.android.reexoplayer2.source.TrackGroupArray;
import com.google.android.reexoplayer2.trackselection.TrackSelectionArray;
import com.solroria.adinsertion.analytics.ConvivaPlaybackDelegate;
import com.solroria.adinsertion.analytics.PlayerStateListener;

import timber.log.Timber;

/**
 * Reports the ExoPlayer state and playback measurements to Conviva
 */
public class AdSupportedExoPlayerInterfaceImpl implements AdSupportedExoPlayerInterface {

    private PlayerStateManager playerStateManager;
    private ConvivaPlaybackDelegate playback;
    /**
     * Kept so that cleanUp can remove it. It is null until setPlayerListener runs and again after
     * cleanUp.
     */
    private Player.EventListener eventListener;
    /**
     * Optional. The listener checks it for null on every state change.
     */
    private PlayerStateListener playerStateListener;

    /**
     * Constructor
     *
     * @param playerStateManager the player state manager for use with Conviva
     * @param playback the playback delegate providing positions and frame rate
     */
    public AdSupportedExoPlayerInterfaceImpl(PlayerStateManager playerStateManager, ConvivaPlaybackDelegate playback) {
        this.playerStateManager = playerStateManager;
        this.playback = playback;
    }

    @Override
    public void setPlayerStateListener(PlayerStateListener playerStateListener) {
        this.playerStateListener = playerStateListener;
    }

    @Override
    public void setPlayerListener(Player player) {
        if (player != null) {
            // The new listener is kept in eventListener in the same statement, so cleanUp can find
            // it later.
            player.addListener(eventListener = makePlayerListener());
            // Reports the player's current state straight away, so Conviva gets a state before the
            // first real change. For example, a player that is ready with playWhenReady true is
            // reported as PLAYING here.
            eventListener.onPlayerStateChanged(player.getPlayWhenReady(), player.getPlaybackState());
        }
    }

    @Override
    public void setPlayerType(String playerType) {
        // A null manager makes this call do nothing instead of throwing.
        if (playerStateManager != null) {
            playerStateManager.setPlayerType(playerType);
        }
    }

    @Override
    public void setPlayerVersion(String playerVersion) {
        if (playerStateManager != null) {
            playerStateManager.setPlayerVersion(playerVersion);
        }
    }

    @Override
    public void setPlayerState(PlayerStateManager.PlayerState playerState) {
        // Any exception from the Conviva call is logged here and does not leave this method. That
        // also covers calls made from the player listener.
        try {
            playerStateManager.setPlayerState(playerState);
        } catch (Exception e) {
            Timber.e(e,"There was an error setting the player state");
        }
    }

    @Override
    public void setBitrateKbps(long bitrateKbps) {
        try {
            // Conviva takes an int, so values above 2147483647 are refused. For example,
            // 3000000000 throws, the exception is caught below, and the update is dropped with
            // only a log line.
            if (bitrateKbps > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(bitrateKbps + "cannot be cast to an int");
            }
            playerStateManager.setBitrateKbps((int)bitrateKbps);
        } catch (Exception e) {
            Timber.e(e,"There was an error setting the player state");
        }
    }

    @Override
    public void playerSeekStart(long seekTargetPos) {
        try {
            // The same int limit as the bitrate applies. A target above Integer.MAX_VALUE is
            // logged and no seek start is sent.
            if (seekTargetPos > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(seekTargetPos + "cannot be cast to an int");
            }
            playerStateManager.setPlayerSeekStart((int)seekTargetPos);
        } catch (Exception e) {
            Timber.e(e,"There was an error setting the player seek event");
        }
    }

    @Override
    public void playerSeekEnd() {
        try {
            playerStateManager.setPlayerSeekEnd();
        } catch (Exception e) {
            Timber.e(e,"There was an error setting the player seek event");
        }
    }

    @Override
    public void cleanUp() {
        // Removes the listener from the delegate's player, not from the one given to
        // setPlayerListener.
        if (playback.getPlayer() != null) {
            playback.getPlayer().removeListener(eventListener);
            eventListener = null;
        }
    }

    @Override
    public long getPHT() {
        return playback.getCurrentPosition();
    }

    @Override
    public int getBufferLength() {
        // Buffered ahead equals the buffered position minus the playhead, in the delegate's units.
        // For example, 15000 - 12000 = 3000. A negative result is clamped to 0. Unlike the
        // setters, the overflow case throws to the caller.
        long bufferLength = playback.getBufferedPosition() - playback.getCurrentPosition();
        if (bufferLength < 0) {
            return 0;
        } else if (bufferLength > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(bufferLength + "cannot be cast to an int");
        }
        return (int)bufferLength;
    }

    public double getSignalStrength() {
        return AndroidNetworkUtils.getSignalStrength();
    }

    @Override
    public int getFrameRate() {
        // Rounds to the nearest whole frame. For example, 29.97 becomes 30.
        return Math.round(playback.getFrameRate());
    }

    private Player.EventListener makePlayerListener() {
        return new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, @Player.State int playbackState) {
                if (playerStateListener != null){
                    // Receives the raw ExoPlayer state before the Conviva mapping.
                    playerStateListener.onPlayerStateChanged(playbackState);
                }
                switch (playbackState) {
                    case ExoPlayer.STATE_IDLE:
                        // Idle has no matching Conviva state, so it is reported as unknown
                       setPlayerState(PlayerStateManager.PlayerState.UNKNOWN);
                        break;
                    case ExoPlayer.STATE_BUFFERING:
                        setPlayerState(PlayerStateManager.PlayerState.BUFFERING);
                        break;
                    case ExoPlayer.STATE_READY:
                        // READY alone does not mean playing: playWhenReady true gives PLAYING, and
                        // false gives PAUSED. Any state not listed leaves the Conviva state
                        // unchanged.
                        if (playWhenReady) {
                            setPlayerState(PlayerStateManager.PlayerState.PLAYING);
                        } else {
                            setPlayerState(PlayerStateManager.PlayerState.PAUSED);
                        }
                        break;
                    case ExoPlayer.STATE_ENDED:
                        setPlayerState(PlayerStateManager.PlayerState.STOPPED);
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(@Player.RepeatMode int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                try {
                    // Every player error is sent as FATAL, with the exception's text as the
                    // message.
                    playerStateManager.sendError(error.toString(), Client.ErrorSeverity.FATAL);
                } catch (Exception e) {
                    Timber.e(e, "There was an error sending a Conviva error");
                }
            }

            @Override
            public void onPositionDiscontinuity(@Player.DiscontinuityReason int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
            }
        };
    }
}
