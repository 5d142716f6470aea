/*
 * Fetches the Google Play services advertising ID by handing a lookup lambda, together with
 * adTimeout, to CoroutineUtil.executeAsync. The lambda caches the ID and the limit-ad-tracking
 * flag in one-element arrays before returning the Info or null. That result then goes to the
 * caller's onFinished.
 */
package com.calrara.streamsentrycore

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.calrara.streamsentrycore.util.CoroutineUtil
import java.io.IOException

class GoogleAdvertisingId(val context: Context) {

    /**
     * Held in a one-element array so the lambda can write index 0 while the property stays a val;
     * it stays false until a lookup returns an Info.
     */
    val isLimitedAdTrackingEnabled = booleanArrayOf(false);
    /**
     * Starts as an empty string and keeps its last value when a lookup fails, since only a
     * non-null Info overwrites index 0.
     */
    val adID: Array<String> = arrayOf("")

    fun updateGoogleAdParameters(adTimeout: Long?, onFinished: (AdvertisingIdClient.Info?) -> Unit) {
        CoroutineUtil.executeAsync<AdvertisingIdClient.Info?>(doInBackground = {
            var googleAdInfo: AdvertisingIdClient.Info?
            try {
                googleAdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            }
            catch (e: IOException) {
                Log.d("GoogleAdvertisingId", "GooglePlayServicesNotAvailableException")
                googleAdInfo = null
            } catch (e: GooglePlayServicesNotAvailableException) {
                Log.d("GoogleAdvertisingId", "GooglePlayServicesNotAvailableException")
                googleAdInfo = null
            } catch (e: GooglePlayServicesRepairableException) {
                Log.d("GoogleAdvertisingId", "GooglePlayServicesNotAvailableException")
                googleAdInfo = null
            }
            // Any of the three caught exceptions leaves googleAdInfo null, so both cached arrays
            // keep their previous values and onFinished receives null.
            if (googleAdInfo != null){
                adID[0] = googleAdInfo.id.toString()
                isLimitedAdTrackingEnabled[0] = googleAdInfo.isLimitAdTrackingEnabled
            }
            googleAdInfo
        }, onPostExecute = { info  ->
            onFinished(info)
        }, executionDelayMs = adTimeout)
    }


    companion object {
    }
}
