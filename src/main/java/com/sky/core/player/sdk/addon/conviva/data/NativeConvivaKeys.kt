/*
 * Exposes Conviva SDK player-state and user-wait event constants as plain strings. Each string is
 * the toString() of the matching ConvivaSdkConstants entry, so callers can use these keys without
 * referring to the SDK enum types.
 */
package com.sky.core.player.sdk.addon.conviva.data

import com.conviva.sdk.ConvivaSdkConstants

/**
 * Abstract and holding only companion members, so it cannot be instantiated directly and serves
 * only as a holder for its constants.
 */
public abstract class NativeConvivaKeys {

    /**
     * Each value is computed once, when the companion is initialised, and is not recomputed on
     * each access.
     */
    public companion object {
        /**
         * Conviva player state STOPPED.
         */
        public val PLAYER_STATE_STOPPED : String = ConvivaSdkConstants.PlayerState.STOPPED.toString()

        /**
         * Conviva player state PLAYING.
         */
        public val PLAYER_STATE_PLAYING : String = ConvivaSdkConstants.PlayerState.PLAYING.toString()

        /**
         * Conviva player state BUFFERING.
         */
        public val PLAYER_STATE_BUFFERING : String = ConvivaSdkConstants.PlayerState.BUFFERING.toString()

        /**
         * Conviva player state PAUSED.
         */
        public val PLAYER_STATE_PAUSED : String = ConvivaSdkConstants.PlayerState.PAUSED.toString()

        /**
         * Conviva player state UNKNOWN.
         */
        public val PLAYER_STATE_UNKNOWN : String = ConvivaSdkConstants.PlayerState.UNKNOWN.toString()

        /**
         * Event key to notify start user waiting state.
         */
        public val USER_WAIT_STARTED : String = ConvivaSdkConstants.Events.USER_WAIT_STARTED.toString()

        /**
         * Event key to notify end user waiting state.
         */
        public val USER_WAIT_ENDED : String = ConvivaSdkConstants.Events.USER_WAIT_ENDED.toString()
    }
}
