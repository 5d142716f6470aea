/*
 * Makes one focusable accessibility node stand in for a group of ConstraintLayout children. Before
 * each layout it hides every referenced child from accessibility services, and when an
 * accessibility event is filled it swaps the event text for what each visible referenced child
 * would add, so a screen reader announces the group as one item.
 */
package com.cylara.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.constraintlayout.widget.ConstraintHelper
import androidx.constraintlayout.widget.ConstraintLayout

class AccessibilityOverlay : ConstraintHelper {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    init {
        // Screen-reader focus exists only from API 28; older versions fall back to plain
        // focusability.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isScreenReaderFocusable = true
        } else {
            isFocusable = true
        }
    }

    override fun updatePreLayout(container: ConstraintLayout) {
        super.updatePreLayout(container)
        // Resolves the referenced ids again before walking mIds, so children named in the layout
        // are included.
        if (mReferenceIds != null) {
            setIds(mReferenceIds)
        }
        mIds.forEach {
            container.getViewById(it)?.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    override fun onPopulateAccessibilityEvent(event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(event)
        (parent as? ConstraintLayout)?.let { layout ->
            event.text.clear()
            mIds.forEach {
                layout.getViewById(it)?.takeIf { child -> child.visibility == View.VISIBLE }
                    ?.onPopulateAccessibilityEvent(event)
            }
        }
    }

}
