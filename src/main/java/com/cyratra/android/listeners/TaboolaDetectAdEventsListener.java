package com.cyratra.android.listeners;

import androidx.annotation.Keep;

import com.cyratra.android.TaboolaWidget;

/**
 * Using this listener will let you know how to behave to the widget callbacks
 */
@Keep
public interface TaboolaDetectAdEventsListener
{

    /**
     * The callback notifies what Taboola Widget should be displayed.
     * You can use this widget as you like.
     *
     * @param taboolaWidget Ready to display TaboolaView.
     */
    void onTaboolaDidReceiveAd(TaboolaWidget taboolaWidget);

    /**
     * The callback notifies that something unexpected happened while getting the content of the SDK.
     *
     * @param reason A simple string that describes the reason for failure.
     */
    void onTaboolaDidFailAd(String reason);
}
