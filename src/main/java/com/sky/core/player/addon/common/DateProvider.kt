/*
 * Gives the current date (a seam for tests).
 */
package com.sky.core.player.addon.common

import java.util.Date

interface DateProvider {
    val currentDate: Date
}

class DateProviderImpl : DateProvider {
    override val currentDate: Date
        get() = Date()
}
