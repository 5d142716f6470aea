package com.solroria.adinsertion.exoplayer.conviva;

import com.conviva.api.player.IClientMeasureInterface;
import com.conviva.api.player.PlayerStateManager;
import com.google.android.reexoplayer2.Player;
import com.solroria.adinsertion.analytics.PlayerStateListener;

/**
 * Player-facing half of the Conviva measurement bridge: callers push state, bitrate and seek
 * events in, while the inherited IClientMeasureInterface methods let Conviva pull position, buffer
 * length and frame rate out.
 */
public interface AdSupportedExoPlayerInterface extends IClientMeasureInterface {

    /**
     * Set the player listener that listens for changes in the player state such as playing, paused, or buffering
     *
     * @param player the Exo player
     */
    void setPlayerListener(Player player);

    /**
     * Set the player state listener that listens for changes in the player state such as playing, paused, or buffering
     *
     * @param playerStateListener the listener interface with the state methods
     */
    void setPlayerStateListener(PlayerStateListener playerStateListener);

    /**
     * Set the player type, what type of player this is
     *
     * @param playerType the player type
     */
    void setPlayerType(String playerType);

    /**
     * Set the player version, what version this player is
     *
     * @param playerVersion the player version
     */
    void setPlayerVersion(String playerVersion);

    /**
     * Set the player state, the current state the player is in, e.g. playing
     *
     * @param playerState the player state
     */
    void setPlayerState(PlayerStateManager.PlayerState playerState);

    /**
     * Set the current bitrate
     *
     * @param bitrateKbps the bitrate in kilobits per second
     */
    void setBitrateKbps(long bitrateKbps);

    /**
     * Call when the player has entered the seeking state
     *
     * @param seekTargetPos the position to seek to
     */
    void playerSeekStart(long seekTargetPos);

    /**
     * Call when the player has ended the seeking state
     */
    void playerSeekEnd();

    /**
     * Cleanup and remove the player listener
     */
    void cleanUp();

}
