/*
 * The HTTP methods the addons' network layer sends.
 */
package com.sky.core.player.sdk.addon.networkLayer

@Suppress("EnumEntryName")
enum class HttpMethod { get, post }
