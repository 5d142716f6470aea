package com.cylara.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylara.fragments.OnboardingStep
import com.cylara.views.onboarding.OnboardingStepBaseView
import java.lang.ref.WeakReference

/**
 * One full-screen page per onboarding step. Each step builds its own view (OnboardingStep.createView),
 * which is handed the step listener.
 */
class OnboardingAdapter : RecyclerView.Adapter<OnboardingAdapter.StepHolder>() {

    class StepHolder(view: ViewGroup) : RecyclerView.ViewHolder(view)

    private var steps: List<OnboardingStep> = emptyList()
    private var listener: WeakReference<OnboardingStepBaseView.StepViewListener>? = null

    fun setListener(listener: WeakReference<OnboardingStepBaseView.StepViewListener>?) {
        this.listener = listener
    }

    fun setSteps(steps: List<OnboardingStep>) {
        this.steps = steps.toList()
        notifyDataSetChanged()
    }

    // The view type is the position: every step has a view of its own, which is never recycled
    // into another step.
    override fun getItemViewType(position: Int): Int = position

    override fun getItemCount(): Int = steps.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepHolder {
        val view = steps[viewType].createView(parent.context) as OnboardingStepBaseView
        view.setListener(listener)
        return StepHolder(view)
    }

    override fun onBindViewHolder(holder: StepHolder, position: Int) {
        (holder.itemView as OnboardingStepBaseView).setListener(listener)
    }
}
