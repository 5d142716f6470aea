/*
 * Lists the player's lifecycle and playback statuses, from UNINITIALIZED through the error states
 * to WAITING.
 */
package com.solroria.main.events;

public enum PlayerStatus {
	UNINITIALIZED,
	INITIALIZING,
	INITIALIZED,
	READY,
	PLAYING,
	PAUSED,
	BUFFERING,
	SEEKING,
	COMPLETE,
	TERMINATED,
	ERRORED,
	FATALLYERRORED,
	WAITING
}
