// Stand-in for the outside library "viewbindingpropertydelegate" (by.kirich1409.viewbindingdelegate),
// which no registry here serves: the property delegates the identity screens call, nothing more.
package by.kirich1409.viewbindingdelegate

import android.view.View
import androidx.activity.ComponentActivity
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** Binds the fragment's current view; a new view (after the view is recreated) is bound anew. */
fun <F : Fragment, T : ViewBinding> F.viewBinding(vbFactory: (View) -> T): ReadOnlyProperty<F, T> =
    object : ReadOnlyProperty<F, T> {
        private var view: View? = null
        private var binding: T? = null

        override fun getValue(thisRef: F, property: KProperty<*>): T {
            val current = thisRef.requireView()
            val cached = binding
            if (cached != null && view === current) return cached
            return vbFactory(current).also {
                view = current
                binding = it
            }
        }
    }

/** Binds the activity's view with the id [viewBindingRootId], once. */
fun <A : ComponentActivity, T : ViewBinding> A.viewBinding(
    vbFactory: (View) -> T,
    @IdRes viewBindingRootId: Int
): ReadOnlyProperty<A, T> = object : ReadOnlyProperty<A, T> {
    private var binding: T? = null

    override fun getValue(thisRef: A, property: KProperty<*>): T =
        binding ?: vbFactory(thisRef.findViewById<View>(viewBindingRootId)).also { binding = it }
}
