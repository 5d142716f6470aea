/*
 * Factory that builds a tagged logger without exposing NativeLoggerImpl.
 */
@file:JvmName("NativeLoggerKt")

package com.sky.core.player.addon.common.internal.util

fun NativeLogger(tag: String): NativeLogger = NativeLoggerImpl(tag)
