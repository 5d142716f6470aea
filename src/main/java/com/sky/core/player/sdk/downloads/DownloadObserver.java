package com.sky.core.player.sdk.downloads;

import com.sky.core.player.sdk.common.downloads.DownloadItem;

import java.util.List;

// Filename: DownloadObserver.java
// Told of a download's progress, of its state changes (with the content ids of downloads cancelled
// while initialising) and of a new bookmark.
public interface DownloadObserver {
    void onProgress(DownloadItem item);

    void onStateChanged(DownloadItem item, List<String> cancelledDownloads);

    void onBookmark(DownloadItem item);
}
