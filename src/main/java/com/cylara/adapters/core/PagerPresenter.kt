/*
 * Builds a page view for an item and tears it down.
 */
package com.cylara.adapters.core

import android.view.View
import android.view.ViewGroup

interface PagerPresenter<T> {

    fun instantiate(container: ViewGroup, item: T): View

    fun destroyItem(collection: ViewGroup, obj: Any)

}
