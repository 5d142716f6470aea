package com.cyratra.android.listeners;

import androidx.annotation.Keep;

/**
 * The interface reports about the end of a content update.
 */
@Keep
public interface TaboolaUpdateContentListener
{
    /**
     * The callback notifies at the end of a content update.
     */
    void onUpdateContentCompleted();
}
