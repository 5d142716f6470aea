package com.cylara.adapters.component

import android.view.View
import androidx.annotation.IdRes

/** A component that works on a plain View of any type. */
abstract class ViewComponent(@IdRes viewId: Int) : Component<View>(viewId, View::class.java)
