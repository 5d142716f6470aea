/*
 * Base class for one bindable piece of an item. It targets the subview with viewId and acts only
 * when that view is an instance of viewClass. bind logs and skips a view of the wrong type, while
 * unbind skips it silently, so subclasses only ever receive views of type V.
 */
package com.cylara.adapters.component

import android.view.View
import androidx.annotation.IdRes
import com.cylara.instrumentation.NBCLog

abstract class Component<V : View>(
    @IdRes val viewId: Int,
    private val viewClass: Class<*>
) {
    @Suppress("UNCHECKED_CAST")
    private fun check(view: View?): V? {
        return if (viewClass.isInstance(view)) view as V? else null
    }

    internal fun bind(view: View) {
        val v: V = check(view) ?: return NBCLog.w(
            "Component",
            "Trying bind wrong type view from $view in $this for $viewId"
        )
        onBind(v)
    }

    abstract fun onBind(view: V)

    internal fun unbind(view: View) {
        onUnbind(check(view) ?: return)
    }

    open fun onUnbind(view: V) {
    }

    override fun toString(): String {
        return "{${javaClass.simpleName}@${Integer.toHexString(hashCode())} viewId:0x${Integer.toHexString(viewId)}}"
    }
}
