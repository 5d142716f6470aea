/*
 * Registers BookmarkService as a singleton, so BookmarkServiceProvider runs once on first lookup
 * and every later request in this container gets that same instance.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.bookmark.BookmarkService
import kotlin.Unit
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

internal object BookmarkModule : (DI.Builder) -> Unit {
    override fun invoke(module: DI.Builder) {
        bindBookmark(module)
    }

    private fun bindBookmark(module: DI.Builder) {
        module.bind<BookmarkService>() with module.singleton<Any, BookmarkService>(creator = BookmarkServiceProvider)
    }
}
