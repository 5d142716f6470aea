package com.cylara.views

import android.view.ViewGroup
import com.cylara.activities.BaseActivity

/**
 * A view or screen that holds its own toolbar and can hand it to the activity as the action bar.
 */
interface ToolbarContainingView {
    val toolbarContainer: ViewGroup?

    fun attachToolbarToActivity(activity: BaseActivity, header: String?)
}
