/*
 * Hosts the onboarding step list: it inflates the layout, attaches an OnboardingAdapter with this
 * container as its step listener, and sets OnboardingLayoutManager. Each touch on the list goes
 * first to the list itself and then to the fragment, if one is set and still reachable.
 */
package com.cylara.views.onboarding

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.cylara.adapters.OnboardingAdapter
import com.cylara.databinding.OnboardingRecyclerviewContainerBinding
import com.cylara.fragments.OnboardingFragment
import java.lang.ref.WeakReference

class OnboardingRecyclerViewContainer constructor(context: Context, attrs: AttributeSet): FrameLayout(context, attrs), OnboardingStepBaseView.StepViewListener {

    var binding: OnboardingRecyclerviewContainerBinding
    var layoutManager: OnboardingLayoutManager

    /**
     * Held weakly so this view does not keep the fragment alive; it stays null until setFragment
     * is called.
     */
    private var fragment: WeakReference<OnboardingFragment>? = null

    init {
        binding = OnboardingRecyclerviewContainerBinding.inflate(LayoutInflater.from(context), this, true)
        val adapter = OnboardingAdapter()
        adapter.setListener(WeakReference(this))
        binding.stepList.setAdapter(adapter)
        layoutManager = OnboardingLayoutManager(context)
        binding.stepList.setLayoutManager(layoutManager)

        val container = this
        // Returning true consumes the event and skips the list's default handling, so the list's
        // onTouchEvent is called by hand first.
        binding.stepList.setOnTouchListener { v, event ->
            container.binding.stepList.onTouchEvent(event)
            container.fragment?.get()?.onTouch(v, event)
            true
        }
    }

    fun getAdapter(): OnboardingAdapter? {
        return binding.stepList.getAdapter() as? OnboardingAdapter
    }

    fun getFragment(): WeakReference<OnboardingFragment>? {
        return fragment
    }

    fun setFragment(fragment: WeakReference<OnboardingFragment>?) {
        this.fragment = fragment
    }
}
