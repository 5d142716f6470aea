/*
 * Tracks which ads in a stream's ad pod the user has already watched and stores them per source
 * URL in private shared preferences as JSON, along with a save timestamp. The rekotlin store feeds
 * the current ad, the resolved ad cues and the active video source in through newState, and
 * saveStreamData needs all three lateinit fields set before it runs. updateResource reads the
 * stored entry and flags a VodResource as vmapCached while that entry is unexpired. An
 * AdBreakCompleteEvent from the outbound bus clears the active source's entry, and saving disposes
 * that subscription.
 */
package com.solroria.main.components

import android.content.Context
import android.content.SharedPreferences
import com.solroria.common.ApiResult
import com.solroria.common.json.JsonConverter
import com.solroria.common.models.Resource
import com.solroria.common.models.VodResource
import com.solroria.common.models.leap.videosources.VideoSource
import com.solroria.main.OutboundBus
import com.solroria.main.ads.models.ResolvedAdCue
import com.solroria.main.events.AdBreakCompleteEvent
import com.solroria.main.model.CacheUserModel
import com.solroria.main.redux.state.AppState
import com.solroria.main.util.DisposableUtils
import com.solroria.videoadvertising.vast.models.VastAd
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.json.JSONException
import org.rekotlin.StoreSubscriber
import timber.log.Timber

class UserStateCache(
    val context: Context,
    private val jsonConverter: JsonConverter
) : StoreSubscriber<AppState>, Disposable {
    private val ALREADYVIEWEDIDS = "alreadyViewedIds"
    /**
     * Accumulates while the active source URL stays the same; it is reset when the source changes.
     */
    private var ids: Set<String> = emptySet()
    private var idsSourceUrl: String? = null
    private val prefs: SharedPreferences =
        context.getSharedPreferences("com.solroria.main", Context.MODE_PRIVATE)

    /**
     * Reading any of these lateinit fields before newState has supplied it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var resolvedAdCues: List<ResolvedAdCue>
    private lateinit var currentAd: VastAd
    private lateinit var activeVideoSource: VideoSource

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    init {
        // The subscription is held in compositeDisposable, so dispose() ends it.
        compositeDisposable.add(
            OutboundBus.getOutboundBus().on(AdBreakCompleteEvent::class.java, this).subscribe {
                breakCompleted()
            }
        )
    }

    /**
     * Returns true only when both inputs are usable, a stored entry parses to CacheUserModel and
     * isNotExpired holds; every other path, including a JSONException, yields false.
     */
    private suspend fun getVmapFromCached(maxCachedVideoDuration: Int, sourceURL: String): Boolean {
        try {
            if (maxCachedVideoDuration <= 0) return false
            if (sourceURL.trim().isEmpty()) return false
            // The key joins the fixed prefix with the source URL, so each source has its own
            // entry.
            val cachedData = prefs.getString(ALREADYVIEWEDIDS + sourceURL, "") ?: return false
            if (cachedData.trim().isEmpty()) return false

            val result = jsonConverter.convert(CacheUserModel::class, cachedData)
            if (result is ApiResult.Success) {
                val cachedModel = result.value
                if (cachedModel != null) {
                    val notExpired = cachedModel.isNotExpired(maxCachedVideoDuration)
                    // An expired entry is dropped from the preferences
                    if (!notExpired) removeCachedData(ALREADYVIEWEDIDS + sourceURL)
                    return notExpired
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * A blank URL writes nothing, and it also skips the dispose() at the end.
     */
    private suspend fun saveAssetData(alreadyViewedIds: Set<String>, sourceURL: String) {
        if (sourceURL.trim().isEmpty()) return

        var viewedIds = alreadyViewedIds
        val editor = prefs.edit()
        val cachedData = prefs.getString(ALREADYVIEWEDIDS + sourceURL, "")
        if (cachedData != null && cachedData.isNotEmpty()) {
            when (val result = jsonConverter.convert(CacheUserModel::class, cachedData)) {
                is ApiResult.Success -> {
                    // Merge with the ids already stored for this source
                    viewedIds = viewedIds union result.value.alreadyViewedIds
                }
                is ApiResult.Failure -> {
                    Timber.e(result.error, "Failed to get JSON of CachedData from SharedPrefs")
                }
                is ApiResult.Empty -> {}
            }
        }
        // The timestamp is refreshed on every save, so expiry counts from the latest save rather
        // than the first.
        val model = CacheUserModel(System.currentTimeMillis(), viewedIds)
        editor.putString(ALREADYVIEWEDIDS + sourceURL, jsonConverter.unwrapJson(CacheUserModel::class, model))
        editor.apply()

        // After the first save the AdBreakCompleteEvent subscription is gone, so breakCompleted no
        // longer runs.
        dispose()
    }

    suspend fun saveStreamData(isPlayingAd: Boolean) {
        if (isPlayingAd) {
            var adList = emptyArray<VastAd>()
            val adId = currentAd.id
            val list = resolvedAdCues
            val adVideoUrl = activeVideoSource.sourceUrl.orEmpty()
            if (adVideoUrl != idsSourceUrl) {
                ids = emptySet()
                idsSourceUrl = adVideoUrl
            }
            val currentAdSequence = currentAd.sequence
            var adMatch = false
            // Takes the ads of the first cue whose pod holds an ad whose id equals currentAd's id,
            // ignoring case; later cues are skipped once a match is found.
            for (item in list) {
                if (adMatch) continue

                val vmapAdBreak = item.vmapAdBreak
                val source = vmapAdBreak.adSource
                // A cue without an ad source or VAST data contributes an empty array and cannot
                // match.
                val cueAds = source?.vastAdData?.ads ?: emptyArray<VastAd>()
                for (resolvedAd in cueAds) {
                    if (resolvedAd.id.equals(adId, true)) adMatch = true

                    if (adMatch) {
                        adList = cueAds
                        break
                    }
                }
            }
            when {
                adList.isNotEmpty() -> {
                    // Ads placed before the current one in the pod count as viewed
                    val listAndroid = adList.asList()
                    // For a current sequence of 3 and a pod with sequences 1, 2, 3 and 4, the ids
                    // of ads 1 and 2 are added. A null sequence counts as 0, so a null current
                    // sequence adds nothing.
                    val finalizedToWatchList = listAndroid.filter { item ->
                        (item.sequence ?: 0) < (currentAdSequence ?: 0)
                    }
                    val newWatchedList = finalizedToWatchList.map { it.id }
                    ids = ids union newWatchedList
                }
                else -> {
                }
            }
            // Runs even when no ad matched, saving the ids accumulated so far under the active
            // source's URL.
            saveAssetData(ids, adVideoUrl)
        }
    }

    suspend fun updateResource(resource: Resource): Resource {
        when (resource) {
            is VodResource -> {
                // The entry is found only when this trimmed URL of the first primary CDN source
                // equals the active source URL it was saved under.
                val adVideoUrl = resource.leapConfig.videoSources.firstOrNull()?.cdnSources?.primary?.firstOrNull()?.sourceUrl?.trim()
                if (adVideoUrl.isNullOrEmpty()) return resource

                val maxCacheDaysDuration = resource.useCachedVmapTimerDuration
                resource.vmapCached = getVmapFromCached(maxCacheDaysDuration, adVideoUrl)

                return resource
            }
        }
        return resource
    }

    private fun removeCachedData(prefsKey: String) {
        val editor = prefs.edit()
        editor.remove(prefsKey)
        editor.apply()
    }

    private fun breakCompleted() {
        removeCachedData(ALREADYVIEWEDIDS + activeVideoSource.sourceUrl)
    }

    override fun isDisposed(): Boolean {
        return compositeDisposable.isDisposed
    }

    override fun dispose() {
        DisposableUtils.dispose(compositeDisposable)
    }

    override fun newState(state: AppState) {
        // Each field is overwritten only by a non-null value, so the last known value stays in
        // place otherwise.
        state.adState?.currentAd?.let { currentAd = it }
        state.adState?.resolvedAdCues?.let { resolvedAdCues = it }
        state.controllerState?.activeVideoSource?.let { activeVideoSource = it }
    }
}
