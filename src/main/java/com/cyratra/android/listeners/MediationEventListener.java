package com.cyratra.android.listeners;

import androidx.annotation.Keep;

/**
 * MediationEventListener provides a way to tie into events that happen within the context of
 * Taboola Mobile Loader Mediation. The interface provides a number of event
 * triggers that you can add functionality to.
 */
@Keep
public interface MediationEventListener
{

    /**
     * Called when an ad is received.
     */
    void onAdLoaded();

    /**
     * Called when an ad request failed.
     *
     * @param errorCode the error code that caused the ad request to fail.
     */
    void onAdFailedToLoad(String errorCode);

    /**
     * Called when an ad leaves the application (e.g., to go to the browser).
     */
    void onAdLeftApplication();

    /**
     * Called when an ad is clicked.
     */
    void onAdClicked();

    /**
     * Called when an Advertisement opened.
     */
    void onAdOpened();

    /**
     * Called when an Advertisement closed.
     */
    void onAdClosed();
}
