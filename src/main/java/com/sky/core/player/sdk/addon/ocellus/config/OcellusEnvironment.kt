/*
 * The Ocellus collector an addon reports to (mapped to the SDK's environment by toOcellusEnv).
 */
package com.sky.core.player.sdk.addon.ocellus.config

enum class OcellusEnvironment { INT_NTF, INT, PROD, LOCAL }
