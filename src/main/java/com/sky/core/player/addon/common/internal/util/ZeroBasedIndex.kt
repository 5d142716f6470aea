/*
 * Subtracts one with no range check: 1 gives 0, 0 gives -1.
 */
@file:JvmName("ZeroBasedIndexKt")

package com.sky.core.player.addon.common.internal.util

/** Converts a one-based index to a zero-based one. */
fun Int.zeroBasedIndex(): Int = this - 1
