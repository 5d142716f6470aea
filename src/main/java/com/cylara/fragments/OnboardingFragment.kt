/*
 * Runs an onboarding screen where each step is a Lottie icon that the user drags upward from its
 * resting position toward a top guideline. onTouch turns finger movement into translation of the
 * current step, and of the next one once the current step passes the guideline, while
 * scaleAndAnimateStep ties scale and animation progress to how far an icon has travelled. On
 * release or resume, snapInPlace picks one outcome: advance, go back, play the outro, or settle at
 * the guideline. All of these share steps, currentStepIndex and previousTouchY, and every callback
 * checks binding so nothing runs on a destroyed view.
 */
package com.cylara.fragments

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import androidx.fragment.app.Fragment
import com.cylara.analytics.PageTitle
import com.cylara.databinding.OnboardingFragmentBinding
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.UserConfigs
import com.cylara.utils.addOnAnimationEndListener
import com.cylara.views.onboarding.OnboardingRecyclerViewContainer
import com.cylara.views.setInvisible
import com.cylara.adapters.OnboardingAdapter
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.max

class OnboardingFragment : Fragment(), View.OnTouchListener {
    /**
     * Non-null only between onCreateView and onDestroyView; click and animator callbacks check it
     * so they do nothing once the view is gone.
     */
    private var binding: OnboardingFragmentBinding? = null
    private lateinit var recyclerContainer: OnboardingRecyclerViewContainer
    /**
     * Filled once, after layout, inside the welcomeLogo post, and only on Android 13 (TIRAMISU) or
     * later; while it is empty, onResume, touch moves and releases skip all step work.
     */
    private val steps: MutableList<OnboardingStep> = mutableListOf()
    /**
     * Index of the step shown at the guideline; only goToNextStep and the go-back branch of
     * snapInPlace change it.
     */
    private var currentStepIndex: Int = 0
    private var previousTouchY: Float = 0.0f
    /**
     * Holds the delayed advance posted by onEventMainThread; advancing or going back clears it so
     * a pending advance cannot fire after the user has moved on.
     */
    private val handler = Handler()

    /**
     * Posted when the dismiss slide ends; this fragment is itself registered on the bus and reacts
     * to it in onEventMainThread.
     */
    class OnOnboardingFlowFinished

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("vnkt", "oncreate")
        binding = OnboardingFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("vnkt", "onDestroyView")
        // Pairs with the register call in onViewCreated so the bus stops delivering events once
        // the view is gone.
        AppModule.eventBus.unregister(this)
        binding = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("vnkt", "onViewCreated")
        binding?.let { binding ->
            recyclerContainer = binding.onboardingRecycler
            view.setOnTouchListener(this)

            binding.skipButton.setOnClickListener {
                // Skips tracking and dismissal if the view was destroyed before the click arrives.
                this@OnboardingFragment.binding?.also {
                    AppModule.eventTracker.trackOnboardingSkippedEvent()
                    dismissOnboardingFragment()
                }
            }
            // Deferred until after layout so the icon's y is final when OnboardingStep records it
            // as initialY.
            binding.welcomeLogo.post {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    steps.add(OnboardingStep(binding.icon3, OnboardingStep.StepType.NOTIFICATION))
                }
                (recyclerContainer.binding.stepList.adapter as? OnboardingAdapter)?.setSteps(steps)
                recyclerContainer.setFragment(WeakReference(this))
            }
        }
        AppModule.eventBus.register(this)
        AppModule.eventTracker.trackOnboardingPage(PageTitle.INTRO, arrayListOf())
    }

    /**
     * Slides the whole fragment view up by its own height in 300 ms, then posts
     * OnOnboardingFlowFinished only if the view still exists.
     */
    private fun dismissOnboardingFragment() {
        Log.d("vnkt", "dismissOnboardingFragment")
        ObjectAnimator.ofFloat(
            view,
            "y",
            -(view?.measuredHeight?.toFloat() ?: 0.0f)
        ).apply {
            interpolator = AccelerateInterpolator()
            duration = 300
            addOnAnimationEndListener {
                if (binding != null) {
                    AppModule.eventBus.post(OnOnboardingFlowFinished())
                }
            }
            start()
        }
    }

    override fun onResume() {
        Log.d("vnkt", "onResume")
        super.onResume()
        if (steps.isNotEmpty()) {
            Log.d("vnkt", "onResume inside")

            snapInPlace(currentStepIndex)
        }

    }

    /**
     * Over 1 s, moves the current icon, the recycler container and the arrow up by their own
     * heights while fading them and the skip button from alpha 1 to 0; the 300 ms dismiss slide
     * starts at the same moment.
     */
    private fun animateOutro() {
        binding?.let {
            val step = steps[currentStepIndex]
            val stepAnimator = ObjectAnimator.ofFloat(
                step.icon,
                "y",
                -(step.icon.measuredHeight.toFloat())
            )
            val recyclerAnimator =
                ObjectAnimator.ofFloat(
                    recyclerContainer,
                    "y",
                    -(recyclerContainer.measuredHeight.toFloat())
                )
            val arrowAnimator =
                ObjectAnimator.ofFloat(
                    it.arrowIndicator,
                    "y",
                    -(it.arrowIndicator.measuredHeight.toFloat())
                )
            val alphaAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                addUpdateListener { animation ->
                    binding?.let { binding ->
                        listOf(
                            step.icon,
                            binding.arrowIndicator,
                            recyclerContainer,
                            binding.skipButton
                        ).forEach { view ->
                            this@OnboardingFragment.binding?.also {
                                view.alpha = animation.animatedValue as Float
                            }
                        }
                    }
                }
            }

            AnimatorSet().apply {
                duration = 1000
                playTogether(stepAnimator, recyclerAnimator, arrowAnimator, alphaAnimator)
            }.start()
            binding?.also {
                dismissOnboardingFragment()
            }
            AppModule.eventTracker.trackOnboardingPage(PageTitle.OUTRO, arrayListOf())
        }
    }


    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // A disabled root view consumes nothing, so touches fall through.
        if (view != null && !view!!.isEnabled) {
            return false
        }
        val eventY: Float = event?.y ?: 0.0f

        // Touches on the root view are also fed to the step list; for any other view, a move with
        // history starts its delta from the oldest historical Y.
        if (v == view) {
            recyclerContainer.binding.stepList.onTouchEvent(event)
        } else {
            event?.apply {
                if (action == MotionEvent.ACTION_MOVE && historySize > 0) {
                    previousTouchY = getHistoricalAxisValue(MotionEvent.AXIS_Y, 0)
                }
            }
        }

        when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> previousTouchY = eventY
            MotionEvent.ACTION_MOVE -> {
                // A move that arrives while steps is empty is ignored.
                val step = steps.getOrNull(currentStepIndex) ?: return true
                // Screen Y grows downward, so a negative dy means the finger moved up and the icon
                // rises toward the guideline.
                val dy = (eventY - previousTouchY)
                val newStepY = step.icon.y + dy
                // Example: initialY 800, icon at 790, dy +30 gives 820, so the step moves by -10
                // back to exactly 800 and the event is reported unhandled.
                if (newStepY > step.initialY) {
                    // Keep the step from moving below its initial position
                    dragStep(step, step.initialY - step.icon.y, true)
                    return false
                } else {
                    step.icon.pauseAnimation()
                    // Once the current icon would pass above the guideline, the next step is
                    // dragged by the same delta and follows it up.
                    getNextStep()?.also { nextStep ->
                        binding?.also {
                            if (newStepY < it.topGuideline.y) {
                                dragStep(nextStep, dy, previousTouchY < eventY)
                            }
                        }
                    }
                    // The flag is true when the finger moved down; only then does
                    // scaleAndAnimateStep also set animation progress.
                    dragStep(step, dy, previousTouchY < eventY)
                    previousTouchY = eventY
                }
            }
            MotionEvent.ACTION_UP -> {
                if (steps.isNotEmpty()) {
                    snapInPlace(currentStepIndex)
                }
            }
        }
        return true
    }

    /**
     * Adds to translationY rather than setting y, so offsets accumulate across move events.
     */
    private fun dragStep(step: OnboardingStep, dy: Float, direction: Boolean) {
        step.icon.run {
            translationY = translationY + dy
            scaleAndAnimateStep(step, direction)
        }
    }

    private fun scaleAndAnimateStep(step: OnboardingStep, down: Boolean = false) {
        binding?.also {
            // Fraction of the way from initialY to the guideline; e.g. initialY 800, guideline
            // 200, icon at 500 gives 300/600 = 0.5 and scale 0.5, while at 750 it is about 0.08
            // and scale clamps to 0.15.
            val per = abs((step.icon.y - step.initialY) / (step.initialY - it.topGuideline.y))
            val scaleValue = max(0.15f, abs(per))
            NBCLog.d("SCALE", per.toString())
            // With initialY on the guideline and the icon at rest, 0/0 gives NaN, and the scale is
            // left unchanged.
            if (!scaleValue.isNaN()) {
                step.icon.apply {
                    scaleX = scaleValue
                    scaleY = scaleValue
                }
            }
            if (down) {
                step.icon.progress = abs(per)
            }
        }
    }

    /**
     * Chooses the first matching outcome: advance when the icon reached y ≤ 0 and a next step
     * exists; go back when it covers under 80% of its travel and a previous step exists; play the
     * outro when it is above half its own height with no next step; otherwise settle it at the
     * guideline.
     */
    private fun snapInPlace(index: Int) {
        Log.d("vnkt", "snapInPlace")
        binding?.also { binding ->
            val step = steps[index]
            // Sends a step back to its resting y and rewinds its animation to the start.
            val pauseIcon = { stepObject: OnboardingStep ->
                createSnapInPlaceAnimator(stepObject, stepObject.initialY).start()
                stepObject.icon.run {
                    pauseAnimation()
                    progress = 0.0f
                }
            }
            val moveToCenter = { stepObject: OnboardingStep ->
                stepObject.icon.setInvisible(false)
                createSnapInPlaceAnimator(
                    stepObject,
                    binding.topGuideline.y
                ).start()
            }
            // Example: initialY 800, guideline 200, icon at 400 gives 400/600 ≈ 0.67, below 0.8,
            // so it goes back if a previous step exists.
            val per = abs(step.icon.y - step.initialY) / abs(binding.topGuideline.y - step.initialY)
            val shouldGoToNext =
                step.icon.y <= 0.0f && getNextStep() != null
            val shouldGoToPrevious = per < 0.8f && getPreviousStep() != null
            val shouldAnimateOutro = step.icon.y < step.icon.measuredHeight / 2 &&
                    getNextStep() == null
            NBCLog.d("SNAP", "per: $per and v:${step.icon.y - step.initialY}")
            when {
                shouldGoToNext -> {
                    goToNextStep()
                    binding.onboardingRecycler.layoutManager.scrollToStep(currentStepIndex)
                }
                shouldGoToPrevious -> {
                    pauseIcon(step)
                    getPreviousStep()?.also {
                        handler.removeCallbacksAndMessages(null)
                        moveToCenter(it)
                        it.icon.resumeAnimation()
                        currentStepIndex--
                        binding.onboardingRecycler.layoutManager.scrollToStep(currentStepIndex)
                    }
                }
                shouldAnimateOutro -> animateOutro()
                else -> {
                    // The animation resumes only if less than 80% of it has played.
                    if (step.icon.progress < 0.8f) {
                        step.icon.resumeAnimation()
                    }
                    moveToCenter(step)
                    // A next step that followed the drag is returned to its resting place.
                    getNextStep()?.also { pauseIcon(it) }
                }
            }
            // Runs after every branch, so the list ends aligned with currentStepIndex.
            binding.onboardingRecycler.layoutManager.scrollToStep(currentStepIndex)
        }
    }

    /**
     * Animates y from its current value to end over 300 ms, rescaling each frame but leaving
     * progress alone, since down keeps its false default.
     */
    private fun createSnapInPlaceAnimator(
        step: OnboardingStep,
        end: Float
    ): ValueAnimator {
        return ValueAnimator.ofFloat(step.icon.y, end).apply {
            duration = 300
            addUpdateListener { animation ->
                binding?.also {
                    step.icon.y = animation.animatedValue as Float
                    scaleAndAnimateStep(step)
                }
            }
        }
    }

    /**
     * Does nothing without a next step; otherwise cancels any pending delayed advance, slides the
     * next step to the guideline and plays it, hides the current one, then increments the index.
     */
    private fun goToNextStep() {
        handler.removeCallbacksAndMessages(null)
        getNextStep()?.also { nextStep ->
            binding?.also {
                createSnapInPlaceAnimator(nextStep, it.topGuideline.y).start()
            }
            nextStep.icon.playAnimation()
            if (currentStepIndex in 0 until steps.size) {
                steps[currentStepIndex].icon.setInvisible(true)
            }
            currentStepIndex++

        }

    }

    private fun getNextStep(): OnboardingStep? {
        return if (currentStepIndex + 1 < steps.size) {
            steps[currentStepIndex + 1]
        } else {
            null
        }
    }

    private fun getPreviousStep(): OnboardingStep? {
        return if (currentStepIndex - 1 >= 0) {
            steps[currentStepIndex - 1]
        } else {
            null
        }
    }

    /**
     * Three seconds after the flow-finished event, advances one step and scrolls to it, unless the
     * view is gone by then.
     */
    fun onEventMainThread(event: OnOnboardingFlowFinished) {
        handler.postDelayed({
            binding?.also {
                goToNextStep()
                it.onboardingRecycler.layoutManager.scrollToStep(currentStepIndex)
            }
        }, 3000L)

    }

    companion object {

        /**
         * Returns true and calls UserConfigs.updateOnboardingKey when isOnboardingFinished reports
         * false; otherwise returns false with no change.
         */
        fun processOnboardingStatus(): Boolean {
            return if (!UserConfigs.isOnboardingFinished()) {
                UserConfigs.updateOnboardingKey()
                true
            } else {
                false
            }
        }

    }
}
