package com.sky.core.player.sdk.exception;

// Filename: TestPlaybackException.java
public abstract class TestPlaybackException extends Exception {
}
