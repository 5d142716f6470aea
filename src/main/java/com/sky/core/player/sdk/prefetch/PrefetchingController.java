/*
 * Prefetching handle whose only operation is release.
 */
package com.sky.core.player.sdk.prefetch;

// Filename: PrefetchingController.java
public interface PrefetchingController {

    public void release();
}
