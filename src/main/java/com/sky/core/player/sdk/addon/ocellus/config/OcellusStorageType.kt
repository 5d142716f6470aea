/*
 * Where the Ocellus SDK keeps events until they are sent (mapped by toOcellusStorageType).
 */
package com.sky.core.player.sdk.addon.ocellus.config

enum class OcellusStorageType { DATABASE, MEMORY }
