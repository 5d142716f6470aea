/*
 * Samples memory use at three levels on each collect call and returns them together as MemoryData
 * tagged "mem": device-wide RAM from ActivityManager, this process's JVM heap from Runtime, and
 * the native heap from the injected HeapSizeProvider. Each level is a total plus a used amount,
 * where used is total minus the free or available figure.
 */
package com.sky.core.player.sdk.debug.stats

import android.app.ActivityManager
import android.content.Context

internal class MemoryDataCollector(
  context: Context,
  private val heapSizeProvider: HeapSizeProvider = DefaultHeapSizeProvider(),
) : DataCollector {

  private val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
  private val runtime = Runtime.getRuntime()

  override suspend fun collect(): MemoryData {
    val fallbackMemoryInfo = ActivityManager.MemoryInfo().also(activityManager::getMemoryInfo)
    val systemTotalMemory = fallbackMemoryInfo.totalMem
    val systemTotalUsedMemory = systemTotalMemory - fallbackMemoryInfo.availMem

    val appTotalMemory = runtime.totalMemory()
    val appTotalUsedMemory = appTotalMemory - runtime.freeMemory()

    val nativeHeapTotalMemory = heapSizeProvider.nativeHeapSize
    val nativeHeapTotalUsedMemory = heapSizeProvider.nativeHeapAllocatedSize

    return MemoryData(
      system = MemoryInfo(systemTotalMemory, systemTotalUsedMemory),
      java = MemoryInfo(appTotalMemory, appTotalUsedMemory),
      native = MemoryInfo(nativeHeapTotalMemory, nativeHeapTotalUsedMemory),
    )
  }

  override fun tag(): String = "mem"

  private companion object {}
}
