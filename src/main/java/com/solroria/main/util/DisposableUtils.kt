package com.solroria.main.util

import io.reactivex.disposables.Disposable

/**
 * Disposes a subscription if there is one that is still live; null is ignored.
 */
object DisposableUtils {
    @JvmStatic
    fun dispose(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) disposable.dispose()
    }
}
