/*
 * Downloads two rating images in the background and passes both bitmaps to a listener, or reports
 * a failure when either download's last HTTP code is outside the success range. Each URL has its
 * own HttpUtil, so each image's response code can be checked on its own after the background step
 * returns.
 */
package com.calrara.streamsentrycore.ratings

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.calrara.streamsentrycore.error.SSErrorManager
import com.calrara.streamsentrycore.shared.StreamSentryShared
import com.calrara.streamsentrycore.util.CoroutineUtil
import com.calrara.streamsentrycore.util.HttpUtil

class RatingImagesLoader(
    private val context:Context,
    private val bigImage:String,
    private val smallImage:String,
    private val taskListener: CompletionListener
)
{
    private val utilsToReturnBigImage = HttpUtil()
    private val utilsToReturnSmallImage = HttpUtil()

    fun load() {
        CoroutineUtil.executeAsync(
            doInBackground = {
                var bigBitmap: Bitmap? = null
                var smallBitmap: Bitmap? = null
                try {
                    // The small image is fetched only after the big one. An exception in either
                    // fetch is logged, and that slot and any slot after it stay null.
                    bigBitmap = utilsToReturnBigImage.getBitmap(bigImage)
                    smallBitmap = utilsToReturnSmallImage.getBitmap(smallImage)
                } catch (e: Exception) {
                    Log.e("StreamSentry", e.toString())
                }
                arrayOf(bigBitmap, smallBitmap)
            },
            onPostExecute = { result ->
                if (isResponseHttpSuccess(utilsToReturnBigImage.lastResponseCode)
                    && isResponseHttpSuccess(utilsToReturnSmallImage.lastResponseCode)
                ) {
                    // The array is ordered big then small, so listeners should index it that way.
                    taskListener.onSuccess(result)
                } else {
                    val className = Thread.currentThread().stackTrace[StreamSentryShared.stackTrace].className + "|" + Thread.currentThread().stackTrace[StreamSentryShared.stackTrace].lineNumber
                    // The error report carries only the big image's response code.
                    SSErrorManager.sendErrorRatingsImageDownload(className, utilsToReturnBigImage.lastResponseCode.toString())
                    taskListener.onFailure("No Rating Image Found")
                }
            }
        )
    }

    private fun isResponseHttpSuccess(code: Int): Boolean {
        // Any 2xx code counts as success. For example, 204 passes and 304 fails.
        return code in 200..299
    }
    interface CompletionListener
    {
        fun onSuccess(
            imageResults:Array<Bitmap?>)
        fun onFailure(errorMsg:String)
    }
}
