/*
 * Source of the native heap figures MemoryDataCollector samples; the default reads them from
 * android.os.Debug.
 */
package com.sky.core.player.sdk.debug.stats

import android.os.Debug

internal interface HeapSizeProvider {
  /** Size of the native heap in bytes. */
  val nativeHeapSize: Long

  /** Bytes allocated in the native heap. */
  val nativeHeapAllocatedSize: Long
}

internal class DefaultHeapSizeProvider : HeapSizeProvider {
  override val nativeHeapSize: Long
    get() = Debug.getNativeHeapSize()

  override val nativeHeapAllocatedSize: Long
    get() = Debug.getNativeHeapAllocatedSize()
}
