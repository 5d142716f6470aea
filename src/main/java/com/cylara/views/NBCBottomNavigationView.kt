/*
 * A bottom navigation bar that slides out of view by its own height and back to zero translation.
 * Each change records the new state and expected position, then posts an OnHiddenChangeEvent on
 * the shared event bus.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.cylara.injection.AppModule
import de.greenrobot.event.EventBus

class NBCBottomNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : BottomNavigationView(context, attrs, defStyleAttr) {

    private val eventBus: EventBus = AppModule.eventBus
    var shown = true
    var targetY = 0f

    class OnHiddenChangeEvent

    fun show() {
        shown = true
        // y already includes translation, so when hidden (translationY = height) this resolves to
        // the untranslated top; e.g. y 1950, height 150 gives 1800.
        targetY = y - height
        animate().translationY(0f)
        // Posted as soon as the animation starts, not when it finishes, so listeners reading
        // position may see the pre-animation value.
        eventBus.post(OnHiddenChangeEvent())
    }

    fun hide() {
        shown = false
        targetY = y + height
        animate().translationY(height.toFloat())
        eventBus.post(OnHiddenChangeEvent())
    }
}
