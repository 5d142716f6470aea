/*
 * Inflates a pager page for a component item, attaches it to the container and binds its
 * components. The binder is stored on the view under a tag, so destroyItem can unbind the same
 * components before it removes the page.
 */
package com.cylara.adapters.component

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cylara.R
import com.cylara.adapters.core.PagerPresenter

/**
 * [PagerPresenter] to present [ComponentItem]
 * This inflates the item layout and binds its components with the model
 */
open class ComponentPagerPresenter : PagerPresenter<ComponentItem> {

    override fun instantiate(container: ViewGroup, item: ComponentItem): View {
        val inflater = LayoutInflater.from(container.context)
        val view = inflater.inflate(item.viewType, container, false)
        val componentBinder = ComponentBinder(view, item.viewType)
        // The view is attached before binding, so components receive a view that is already in the
        // container.
        container.addView(view)
        componentBinder.bindComponents(item.components)
        view.setTag(R.id.pagerBinderTag, componentBinder)
        return view
    }

    override fun destroyItem(collection: ViewGroup, obj: Any) {
        val view = obj as View
        (view.getTag(R.id.pagerBinderTag) as? ComponentBinder)?.unbind()
        collection.removeView(obj)
    }
}
