/*
 * Returns the first FreewheelExtension in any list, or null if absent.
 */
@file:JvmName("ExtensionKt")

package com.sky.core.player.addon.common.metadata

val List<*>.freewheelExtension: Extension.FreewheelExtension?
    get() = filterIsInstance<Extension.FreewheelExtension>().firstOrNull()
