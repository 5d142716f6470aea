package com.solroria.adinsertion.exoplayer.error

import java.io.IOException

/**
 * When a Track is requested to load (for some reason, network, response, etc) we
 * might need to retry the request. This class allows for clear definition of when that might
 * be needed
 */
interface LoadErrorPolicy {
    /**
     * This is the default time to retry before getting hung up on an invalid response, or other reason
     * @param exception Exception that was thrown when loading and track
     * @param errorCount Count of how many times it was loaded (value may be incremented when used)
     * @return Value for how long it will wait until it is time to retry loading the track
     */
    fun getRetryDelayMsFor(exception: IOException, errorCount: Int): Long?

    /**
     * This is the default length of time to hold off on any future requests for the specific track, if
     * it is failed for some reason
     * @param exception Exception that was thrown after trying to load the track
     * @return Value for how long the track should be held off from being loaded
     */
    fun getBlacklistDurationMsFor(exception: IOException): Long?
}
