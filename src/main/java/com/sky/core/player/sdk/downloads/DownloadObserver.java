package com.sky.core.player.sdk.downloads;

// Filename: DownloadObserver.java
public interface DownloadObserver {
}
