// Stand-in for the IAB Open Measurement SDK (outside library, not served): activation only.
package com.iab.omid.library.nbcuni1

import android.content.Context

object Omid {
    private var active = false

    @JvmStatic fun activate(context: Context) { active = true }

    @JvmStatic fun isActive(): Boolean = active
}
