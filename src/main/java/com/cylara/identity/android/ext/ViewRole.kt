/*
 * Maps each accessibility role to the string resource spoken as its role description.
 */
package com.cylara.identity.android.ext

import android.os.Build
import androidx.annotation.StringRes
import com.cylara.identity.android.R

enum class ViewRole(@StringRes val messageRes: Int) {
    Button(R.string.identity_accessibility_role_button),
    Link(R.string.identity_accessibility_role_link),
    Heading(R.string.identity_accessibility_role_heading),
    ErrorBanner(R.string.identity_accessibility_role_error_banner)
    ;

    fun shouldUpdateRoleDescription(): Boolean = when (this) {
        // From API 28 the node's heading flag marks headings, so the description is only set on
        // older versions.
        Heading -> Build.VERSION.SDK_INT < Build.VERSION_CODES.P
        else -> true
    }
}
