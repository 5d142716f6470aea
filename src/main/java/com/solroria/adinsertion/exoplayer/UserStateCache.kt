/*
 * Records which ads were already passed in each video source and reports whether that record is
 * still fresh. saveStreamData reads the current ad, resolved cues and active source URL from the
 * store, collects the ids that precede the current ad, and merges them into a JSON entry in
 * private SharedPreferences keyed by ALREADYVIEWEDIDS plus the URL. updateResource later reads
 * that entry for a VOD resource's first primary CDN URL and marks the resource through
 * withVMapCached. An AdBreakFinishedEvent subscription deletes the entry for the active source,
 * and each save passes the subscription's composite to DisposableUtils.dispose.
 */
package com.solroria.adinsertion.exoplayer

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.solroria.adinsertion.events.AdBreakFinishedEvent
import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateStore
import com.solroria.androidadinsertion.model.ResolvedAdCue
import com.solroria.androidadinsertion.model.Resource
import com.solroria.androidadinsertion.model.VodResource
import com.solroria.androidadinsertion.model.vast.Ad
import com.solroria.androidadinsertion.model.vast.Vast
import com.solroria.androidadinsertion.util.DisposableUtils
import com.solroria.androidadinsertion.util.Optional

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function

import org.json.JSONException

class UserStateCache(val context: Context, store: PlayerStateStore) {
    /**
     * Holds ids only for idsSourceUrl and is emptied whenever saveStreamData sees a different
     * active source URL.
     */
    private var ids = setOf<String>()
    private var idsSourceUrl: String? = null
    private val prefs = context.getSharedPreferences("com.solroria.androidadinsertion", Context.MODE_PRIVATE)
    /**
     * Key prefix: appending the source URL gives each source its own stored entry.
     */
    private val ALREADYVIEWEDIDS = "alreadyViewedIds"

    val store: PlayerStateStore
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    init {
        this.store = store
        compositeDisposable.add(
                store.getRxBus()
                        .on(AdBreakFinishedEvent::class.java, this)
                        .subscribe {
                            breakCompleted()
                        }
        )
    }


    fun saveStreamData(isPlayingAd: Boolean) {
        if (isPlayingAd) {
            var vastResponse: Vast? = null

            // Needs a current ad: the !! throws when get() yields null.
            val currentAd = store.getOnce(Function<PlayerState, Optional<Ad>> { s -> s.getCurrentAd() }).get()!!
            val id = currentAd.id
            val resolvedAdCues = store.getOnce(Function<PlayerState, Array<ResolvedAdCue>> { s -> s.resolvedAdCues })
            val sourceUrl = store.getOnce(Function<PlayerState, String> { s -> s.getActiveVideoSource().getSourceUrl() })
            // Example: after saving for URL A, a save for URL B empties ids first, so B's entry
            // never receives A's ids.
            if (sourceUrl != idsSourceUrl) {
                ids = setOf()
                idsSourceUrl = sourceUrl
            }
            val sequence = currentAd.sequence
            // Uses the VAST response of the first cue that has an ad whose id matches
            // case-insensitively. Once one is found, later cues are not searched.
            for (resolvedAd in resolvedAdCues) {
                if (vastResponse == null) {
                    val tempVast = resolvedAd.vastResponse
                    for (ad in tempVast.ads) {
                        if (ad.id.equals(id, ignoreCase = true)) {
                            vastResponse = tempVast
                            break
                        }
                    }
                }
            }


            if (vastResponse != null) {
                val ads = vastResponse.ads
                if (!ads.isEmpty()) {
                    // Example: if the current ad has sequence 3 and the ads have sequences 1, 2, 3
                    // and 4, only the ids of the first two are added.
                    val collection = ads.filter { element -> element.sequence < sequence }.map { element -> element.id }
                    // ids only grows while the active source URL stays the same; it is reset
                    // when the source changes.
                    ids = ids.union(collection)
                }
            }

            // Runs even when no matching VAST was found, writing whatever ids already holds.
            saveAssetData(ids, sourceUrl)
        }
    }

    fun updateResource(resource: Resource): Resource {
        if (resource is VodResource) {
            // Only the first video source and its first primary CDN source are checked. Any other
            // resource is returned unchanged.
            if (resource.leapConfigBuilder != null && !resource.leapConfigBuilder.videoSources.isEmpty()) {
                val source = resource.leapConfigBuilder.videoSources.get(0)
                if (!source.primaryCdnSources.isEmpty()) {
                    val primarySource = source.primaryCdnSources.get(0)
                    val sourceUrl = primarySource.sourceUrl
                    if (sourceUrl.trim().isNotEmpty()) {
                        // This is true only when caching is enabled and a stored entry for this
                        // URL passes isNotExpired.
                        val alreadyViewedList = getVmapFromCached(resource.maxCachedVideoDuration, primarySource.sourceUrl)
                        return resource.withVMapCached(alreadyViewedList)
                    }
                }
            }
        }

        return resource
    }

//    Method to save data to cache
    private fun saveAssetData(alreadyViewedIds: Set<String>?, sourceURL: String) {
        if (sourceURL.trim().isNotEmpty()) {
            try {
                var ids = alreadyViewedIds
                val editor = prefs.edit()

                // Merges with the stored set, so ids written under earlier in-memory sets are
                // kept.
                val cachedData = prefs.getString(ALREADYVIEWEDIDS + sourceURL, "")
                if(cachedData != "") {
                    val cached = Gson().fromJson(cachedData, CacheUserModel::class.java)
                    if(!cached.alreadyViewedIds.isEmpty()) {
                        ids = ids?.union(cached.alreadyViewedIds)
                    }
                }

                // The timestamp is refreshed on every save, so the expiry check measures from the
                // latest save.
                val model = CacheUserModel(System.currentTimeMillis(), ids!!)
                editor.putString(ALREADYVIEWEDIDS + sourceURL, Gson().toJson(model))
                editor.apply()
                // Called after every successful write, which disposes the composite holding the
                // AdBreakFinishedEvent subscription.
                cleanup()
            } catch (e: JSONException) {
                e.printStackTrace()
                cleanup()
            }

        }
    }

//    Method to get vmap from cached data

    private fun getVmapFromCached(maxCachedVideoDuration: Int, sourceURL: String): Boolean {
        // Caching is only enabled when a positive max duration is set
        if (maxCachedVideoDuration > 0) {
            try {
                var isAllowed = false
                if (sourceURL.trim().length > 0) {

                    val cachedDataString = prefs.getString(ALREADYVIEWEDIDS + sourceURL, "")
                    if (cachedDataString != null && cachedDataString.trim().isNotEmpty()) {

                        val cachedData = Gson().fromJson(cachedDataString, CacheUserModel::class.java)
                        // TTL Check expired or not
                        isAllowed = cachedData.isNotExpired(maxCachedVideoDuration)
                        if (!isAllowed) {
                            // An expired entry is deleted as soon as it is read, so the next check
                            // finds nothing.
                            removeCachedData(ALREADYVIEWEDIDS + sourceURL)
                        }
                    }
                }
                // This is false when the URL is blank or no entry is stored.
                return isAllowed
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        // Reached when caching is disabled or reading the cache failed
        return false
    }

//    Method to remove cached data
    private fun removeCachedData(prefsKey: String) {
        val editor = prefs.edit()
        editor.remove(prefsKey)
        editor.apply()
    }



    private fun breakCompleted() {
        val sourceURL = store.getOnce(Function<PlayerState, String> { s -> s.getActiveVideoSource().getSourceUrl() })
        // When an ad break finishes, the stored ids for the active source are dropped, so the next
        // updateResource for that URL reports false.
        removeCachedData(ALREADYVIEWEDIDS + sourceURL)
    }

    private fun cleanup() {
        DisposableUtils.dispose(compositeDisposable)
    }




}
