package com.sky.core.player.sdk.sessionController;

// Filename: InternalPlaybackEventListener.java
public interface InternalPlaybackEventListener {
}
