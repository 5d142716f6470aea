package com.cylara.identity.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import com.cylara.identity.android.R

/**
 * A custom view that provides accessible descriptions based on a list of referenced view IDs.
 *
 * This view is designed for use cases where content is dynamically controlled by state,
 * and provides a way to generate a hidden accessibility description.
 *
 * @param context The Context the view is running in, through which it can
 * access the current theme, resources, etc.
 *
 * @param attrs The attributes of the XML tag that is inflating the view.
 *
 * @param defStyleAttr An attribute in the current theme that contains a
 * reference to a style resource that supplies default values for
 * the view. Can be 0 to not look for defaults.
 *
 * @param defStyleRes A resource identifier of a style resource that
 * supplies default values for the view, used only if
 * defStyleAttr is 0 or can not be found in the theme. Can be 0
 * to not look for defaults.
 */
class AccessibilityOverlay @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {

    // This will hold the resolved view IDs from the referenced_ids string.
    private var mAccessibleIds: List<Int> = listOf()
    private val baseMessageTemplate: String

    init {
        // Retrieve the referenced_ids string from the custom attribute in the XML layout.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.AccessibilityOverlay, defStyleAttr, defStyleRes
        )
        try {
            typedArray.getString(R.styleable.AccessibilityOverlay_referenced_ids)?.let {
                if (it.isNotBlank()) {
                    mAccessibleIds = extractAccessibleIds(context, it)
                }
            }

            // With no template attribute, "%s" passes the joined text through unchanged.
            baseMessageTemplate = typedArray.getString(
                R.styleable.AccessibilityOverlay_baseContentDescription
            ) ?: "%s"
        } finally {
            typedArray.recycle()
        }

        // Focusable overlay.
        isFocusable = true
    }

    /**
     * Names that don't resolve to an id in the app package are dropped, so a typo silently removes
     * that view from the description.
     */
    private fun extractAccessibleIds(context: Context, idNameString: String): List<Int> {
        if (idNameString.isBlank()) {
            return listOf()
        }

        // Split the string by commas to get individual IDs.
        val ids = idNameString.split(",")

        val resources = context.resources
        val packageName = context.packageName

        // Iterate through the split strings, trimming whitespace and converting them to resource IDs.
        return ids.mapNotNull { idString ->
            if (idString.isBlank()) {
                null
            } else {
                // Each name is trimmed, so "title, subtitle" resolves both ids.
                val trimmedString = idString.trim()
                val resourceId = resources.getIdentifier(trimmedString, "id", packageName)
                if (resourceId == 0) null else resourceId
            }
        }
    }

    /**
     * Dynamically tells talkback to ignore for all the ids just when the view
     * is part of the view hierarchy, before doing that we leave them as it was.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Views are looked up only under the direct parent; ids outside it are ignored.
        val parentGroup = parent as? ViewGroup

        // Hiding the referenced views keeps TalkBack from reading them separately and then again
        // through this overlay.
        mAccessibleIds.forEach { id ->
            parentGroup?.findViewById<View>(id)?.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    /**
     * This method is called when a view is about to populate an `AccessibilityEvent`.
     *
     * We use it here to add our dynamically generated text to the event, but only
     * if the view's main content description is not already set.
     */
    override fun onPopulateAccessibilityEvent(event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(event)
        // The generated text is added only on selection or accessibility focus, and only while no
        // content description is set; an explicit description takes precedence.
        if (event.eventType in listOf(
                AccessibilityEvent.TYPE_VIEW_SELECTED,
                AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED
            ) && contentDescription == null
        ) {

            // We use event.text here, not contentDescription.
            event.text.add(getAccessibilityText())
        }
    }

    /**
     * This assumes the overlay is attached under a ViewGroup; called while detached or under
     * another parent type, the cast throws.
     */
    private fun getAccessibilityText(): String {
        val parentGroup = parent as ViewGroup

        // Only visible referenced views contribute, in attribute order, joined with ", ". For
        // example, visible views reading "Email" and "Required" under the template "Field: %s"
        // give "Field: Email, Required".
        val textFromIds =
            mAccessibleIds.asSequence().filter { it != 0 }.map { parentGroup.findViewById<View>(it) }
                .filterNotNull().filter { it.visibility == View.VISIBLE }.mapNotNull { view ->
                    getAccessibilityText(view)
                }.joinToString()

        // Combine the base message with the dynamically generated text.
        return baseMessageTemplate.format(textFromIds)
    }

    private fun getAccessibilityText(view: View?): String? {
        // Fallback order is content description, then TextView text, then hint; a view with none
        // of these is skipped.
        view ?: return null

        // Fallbacks: contentDescription -> TextView.text -> TextView.hint.
        return view.contentDescription?.toString() ?: getViewText(view) ?: getViewHint(view)
    }

    private fun getViewText(view: View): String? =
        (view as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }

    private fun getViewHint(view: View): String? = (view as? TextView)?.hint?.toString()
}
