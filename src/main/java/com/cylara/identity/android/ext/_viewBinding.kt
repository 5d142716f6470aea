package com.cylara.identity.android.ext

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty

/**
 * A binding of the fragment's current view made by [bind]; usable between onViewCreated and the
 * view's destruction. A recreated view is bound anew.
 */
fun <T : ViewBinding> Fragment.viewBindingFragment(bind: (View) -> T): ReadOnlyProperty<Fragment, T> {
    var boundView: View? = null
    var binding: T? = null
    return ReadOnlyProperty { fragment, _ ->
        val view = fragment.requireView()
        binding?.takeIf { boundView === view } ?: bind(view).also {
            boundView = view
            binding = it
        }
    }
}
