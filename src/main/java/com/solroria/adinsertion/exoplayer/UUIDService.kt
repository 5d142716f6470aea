/*
 * Works out an advertising tracking id and an opt-out flag once per instance, on an io thread, and
 * publishes them to the player state store. The init block first subscribes to adTrackingId, so
 * each emitted id dispatches the id action and then the opt-out action. It then asks Amazon
 * settings or Google Play services, prefers an id already saved in preferences, and falls back to
 * the platform id and then a random UUID. It saves the result before emitting it. Lookup failures
 * are logged and some are sent out as warning events.
 */
package com.solroria.adinsertion.exoplayer

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.solroria.adinsertion.events.PlayerWarningEvent
import com.solroria.adinsertion.events.UpdateGooglePlayServicesEvent
import com.solroria.adinsertion.store.PlayerStateStore
import com.solroria.adinsertion.store.actions.AdTrackingOptOutCheckedAction
import com.solroria.adinsertion.store.actions.UuidDefinedAction
import com.solroria.adinsertion.util.DeviceUtils
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException
import java.util.Locale
import java.util.UUID
import timber.log.Timber

internal class UUIDService(private val context: Context, private val store: PlayerStateStore) {

    private val preferences : SharedPreferences = DeviceUtils.getSecureSharedPreferences(context)

    /**
     * This is set on the io thread just before the id is emitted, so the subscriber dispatches the
     * flag from the same lookup.
     */
    var userOptedOut : Boolean = false
    /**
     * Holds the latest id and replays it to later subscribers; it emits nothing until the
     * background lookup finishes.
     */
    val adTrackingId: BehaviorSubject<String> = BehaviorSubject.create()

    init {
        adTrackingId.subscribe{ argId ->
            store.dispatch(UuidDefinedAction(argId))
            store.dispatch(AdTrackingOptOutCheckedAction(userOptedOut))
        }

        Completable.create {
            // A device whose brand is Amazon, or whose model contains AFT, reads Amazon's secure
            // settings; every other device asks Google Play services.
            val advertisingInfo = when {
                    Build.BRAND == "Amazon" -> getAmazonAdvertisingInfo()
                    Build.MODEL.contains("AFT") -> getAmazonAdvertisingInfo()
                    else -> getGoogleAdvertisingInfo()
                }

            userOptedOut = advertisingInfo.second
            // A saved id wins over the platform id, so the id stays the same across runs even if
            // the advertising id changes.
            var currentTrackingId : String? = preferences.getString("re-ad-manager-uuid", null)

            if (currentTrackingId == null){
                currentTrackingId = advertisingInfo.first
            }
            // No usable id from storage or the platform: generate a random one
            if (currentTrackingId == null || currentTrackingId == "00000000-0000-0000-0000-000000000000"){
                currentTrackingId = UUID.randomUUID().toString()
            }
            // Saving here lets the next instance reuse this id; the opt-out flag is stored
            // alongside it.
            preferences.edit().putString("re-ad-manager-uuid", currentTrackingId)
                .putBoolean("LimitAdTracking", userOptedOut).apply()
            adTrackingId.onNext(currentTrackingId)
            it.onComplete()
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    private fun getGoogleAdvertisingInfo(): Pair<String?, Boolean> {
        var adInfo:  AdvertisingIdClient.Info? = null
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (ex: IOException) {
            Timber.e(ex, "Unable to retrieve user's advertising id. NON-RECOVERABLE")
        } catch (ex: GooglePlayServicesNotAvailableException) {
            Timber.e(ex, "Unable to retrieve user's advertising id. NON-RECOVERABLE")
            store.dispatchOutboundEvent(PlayerWarningEvent.create("Fatal error when retrieving advertisingId. NON-RECOVERABLE"))
        } catch (ex: GooglePlayServicesRepairableException) {
            Timber.e(ex, "Unable to retreive the user's advertising id. RECOVERABLE")
            store.dispatchOutboundEvent(UpdateGooglePlayServicesEvent.create("Unable to retrieve user's advertisingId (UUID)", ex))
        }
        // If the lookup threw, adInfo is null, so the id is null and tracking is treated as
        // limited (true).
        return Pair<String?, Boolean>(adInfo?.id, adInfo?.isLimitAdTrackingEnabled ?: true)
    }

    private fun getAmazonAdvertisingInfo() : Pair<String?, Boolean> {
        val cr = context.contentResolver
        var adId: String? = null
        var optOut : Boolean = true
        try {
            // Any nonzero value means limited tracking. If this setting is missing, the exception
            // skips reading the id, which returns null with true.
            optOut = Settings.Secure.getInt(cr, "limit_ad_tracking") != 0
            adId = Settings.Secure.getString(cr, "advertising_id")
        } catch (se: Settings.SettingNotFoundException) {
            val msg = String.format(Locale.US, "Unable to retrieve Amazon advertising setting \"%s\".", se.message)
            Timber.e(se, msg)
            store.dispatchOutboundEvent(PlayerWarningEvent.create(msg))
        }
        return Pair(adId, optOut)
    }
}
