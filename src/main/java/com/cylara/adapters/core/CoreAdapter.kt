/*
 * A generic RecyclerView adapter that takes items and the count from a collector. A presenter
 * supplies ids, view types, holders and binding. The collector is handed this adapter at
 * construction, and attached views play an entry animation only during roughly the first second.
 */
package com.cylara.adapters.core

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import com.cylara.adapters.component.ComponentViewHolder
import com.cylara.injection.AppModule

open class CoreAdapter<T, VH : RecyclerView.ViewHolder>(
    private val presenter: Presenter<T, VH>,
    private val collector: Collector<T>,
    private var animRes: Int?
) : BasicAdapter<VH, T>() {

    private var stopAnimationRunnable: Runnable? = null
    private val context: Context = AppModule.context

    init {
        this.collector.adapter = this
    }

    override fun getItem(position: Int): T = collector.getItem(position)

    final override fun getItemCount() = collector.getItemCount()

    final override fun getItemId(position: Int) = presenter.getItemId(getItem(position))

    override fun getItemViewType(position: Int): Int = presenter.getViewType(collector.getItem(position))

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // The view type is inflated as a layout resource, so presenter.getViewType must return
        // layout ids.
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return presenter.createViewHolder(itemView, viewType)
    }

    override fun onBindViewHolder(viewHolder: VH, position: Int) {
        presenter.present(getItem(position), viewHolder)
    }

    override fun onViewRecycled(holder: VH) {
        // Only component holders are detached from the presenter when recycled.
        if (holder is ComponentViewHolder) {
            presenter.detach(holder)
        }
    }

    override fun onViewAttachedToWindow(viewHolder: VH) {
        setAnimation(viewHolder.itemView)
    }

    override fun onViewDetachedFromWindow(viewHolder: VH) {
        // Clearing the animation stops any entry animation still running when the view leaves the
        // window.
        viewHolder.itemView.clearAnimation()
    }

    // Animates items only during the first second, then stops animating
    private fun setAnimation(viewToAnimate: View) {
        animRes?.let { res ->
            viewToAnimate.startAnimation(AnimationUtils.loadAnimation(context, res))
            // Only the first animated view schedules the runnable. After 1000 ms it nulls animRes,
            // so views attached later skip the animation.
            if (stopAnimationRunnable == null) {
                stopAnimationRunnable = Runnable { animRes = null }
                Handler().postDelayed(stopAnimationRunnable!!, 1000)
            }
        }
    }
}
