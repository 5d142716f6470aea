/*
 * The network a session started on.
 */
package com.sky.core.player.addon.common.session

enum class InitialConnection { WIFI, MOBILE }
