package com.cyratra.android.listeners;

import androidx.annotation.Keep;

import com.cyratra.android.TaboolaWidget;

/**
 * The interface provides customizability when a user clicks on an item.
 */
@Keep
public interface TaboolaEventListener
{
    /**
     * The callback notifies about an item click that can be handled in customized way.
     *
     * @param title      Describes the clicked item in the taboola widget.
     * @param isOrganic  Whether the item is Organic or Non-Organic.
     * @return whether the event has been handled
     */
    boolean taboolaViewItemClickHandler(String title, boolean isOrganic);


    /**
     * The callback notifies about an event when the widget has been resized.
     *
     * @param taboolaWidget  taboolaWidget.
     * @param newHeightDP    The resized widget height.
     */
    void taboolaViewResizeHandler(TaboolaWidget taboolaWidget, int newHeightDP);
}
