package com.cyratra.android.listeners;

import androidx.annotation.Keep;

/**
 * The interface reports about actions that were made by the user.
 */
@Keep
public interface TaboolaUserActionListener
{
    /**
     * This action is reported when the user makes an action.
     *
     * @param action                  Describes the action on the widget.
     * @param currentFirstVisibleItem Additional data about the action
     */
    void clickedOnAction(int action, String currentFirstVisibleItem);
}
