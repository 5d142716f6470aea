/*
 * Common base type of the debug-stats samples (allocation, buffer health, CPU, memory, network
 * statistics, signal); each sample class supplies its own values, equality and text.
 */
package com.sky.core.player.sdk.debug.stats

abstract class Data
