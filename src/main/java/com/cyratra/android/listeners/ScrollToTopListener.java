/*
 * Single callback an implementer receives when scrolling to the top is requested.
 */
package com.cyratra.android.listeners;

import androidx.annotation.Keep;

@Keep
public interface ScrollToTopListener {
    /**
     * A method that inform there is a request to scroll to the top
     */
    void onTaboolaWidgetOnTop();
}
