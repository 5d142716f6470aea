/*
 * Binds a live linear stream card. bind() fills the tile's views from module.item and loads the
 * logo and poster with Glide, then drives the shared StreamSentryClient. To do that it picks one
 * channel key and stream URL from the stored ssConfig and the app config, merges them into the
 * StreamSentryConfiguration passed to create(), and only in a posted callback attaches the player
 * view and either plays at once or waits for a play-button tap. The binding field is the shared
 * token: posted work and click handlers compare against it, so a view that has been bound again
 * ignores stale callbacks. pause(), resume() and destroy() forward to the same client.
 */
package com.cylara.adapters.component

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import com.bumptech.glide.Glide
import com.cylara.R
import com.cylara.activities.LiveVideoFullscreenActivity
import com.cylara.analytics.VideoInitiate
import com.cylara.databinding.TileLiveVideoModuleBinding
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.modules.LiveVideoModule
import com.cylara.model.structures.Config
import com.cylara.model.structures.LiveVideo
import com.cylara.model.structures.VideoInfo
import com.cylara.video.StreamSentryClient
import com.cylara.video.StreamSentryDeviceConfig
import com.calrara.streamsentrycore.config.StreamSentryConfiguration

/**
 * Renders [LiveVideoModule] as a surfaced NTA linear stream card.
 */
class LiveVideoHolder(private val module: LiveVideoModule) : ComponentItem(
    ((module.id ?: module.item?.id)?.hashCode() ?: module.hashCode()).toLong(),
    0L,
    R.layout.tile_live_video_module
),
    ComponentBinding {
    /**
     * Latest binding made by bind(). Callbacks capture their own binding and act only while it is
     * still this value, and resume() skips the client call until a bind has happened.
     */
    private var binding: TileLiveVideoModuleBinding? = null

    init {
        Log.i("NTA_TEST", "NTA_MARK holder_init moduleId=${module.id} liveVideoId=${module.item?.id}")
    }

    override fun bind(view: View) {
        // Storing the binding before anything else is what lets the later identity checks reject
        // callbacks left over from an earlier bind of a recycled view.
        val bound = TileLiveVideoModuleBinding.bind(view).also { binding = it }
        val liveVideo = module.item
        bound.relatedContentContainer.bind(liveVideo?.relatedContent?.filterNotNull())
        Log.i(
            "NTA_TEST",
            "NTA_MARK bind moduleId=${module.id} liveVideoId=${liveVideo?.id} debug=${AppModule.isDebugMode}"
        )
        NBCLog.d("NTA_TEST", "NTA linear test bind moduleId=${module.id} liveVideoId=${liveVideo?.id} headline=${liveVideo?.headline} debug=${AppModule.isDebugMode}")
        // The steps from here to the null check reset every view to a default on each bind, so
        // state and listeners from a previous item never survive into this one.
        bound.liveVideoTitle.text = liveVideo?.headline.orEmpty()
        bound.liveVideoProgress.visibility = if (liveVideo != null) View.VISIBLE else View.GONE
        bound.liveVideoError.visibility = if (liveVideo == null) View.VISIBLE else View.GONE
        bound.liveVideoBadge.visibility =
            if (liveVideo != null && liveVideo.showLiveBadge != false) View.VISIBLE else View.GONE
        bound.liveVideoLogo.visibility =
            if (liveVideo != null && liveVideo.showLogo != false) View.VISIBLE else View.GONE
        bound.liveVideoMuteButton.visibility = if (liveVideo != null) View.VISIBLE else View.GONE
        bound.liveVideoPlayerContainer.visibility = if (liveVideo != null) View.VISIBLE else View.GONE
        bound.liveVideoPlayerHost.visibility = if (liveVideo != null) View.VISIBLE else View.GONE
        // With a null item the first test passes, because null is not false, but the
        // blank-headline test hides the title. With headline "  " the title is also hidden.
        bound.liveVideoTitle.visibility =
            if (liveVideo?.showHeadline != false && liveVideo?.headline.nonBlank() != null) View.VISIBLE else View.GONE
        bound.liveVideoDek.visibility = View.GONE
        bound.liveVideoTitle.setOnClickListener(null)
        bound.liveVideoTitle.isClickable = false
        bound.liveVideoTitle.isFocusable = false
        bound.liveVideoBadge.setOnClickListener(null)

        // A missing item shows only the error view. Clearing Glide and dropping the listeners
        // keeps an earlier image or tap action off the reused tile.
        if (liveVideo == null) {
            Glide.with(bound.liveVideoLogo).clear(bound.liveVideoLogo)
            Glide.with(bound.liveVideoTeaseImage).clear(bound.liveVideoTeaseImage)
            bound.liveVideoTeaseImage.visibility = View.GONE
            bound.liveVideoMuteButton.setOnClickListener(null)
            bound.liveVideoPlayButton.setOnClickListener(null)
            bound.liveVideoPlayButton.visibility = View.GONE
            bound.liveVideoPlayerHost.setOnClickListener(null)
            return
        }

        val logoUrl = resolveLogoUrl(liveVideo)
        // This replaces the visibility set above, so the logo shows only when showLogo is not
        // false and some URL resolved.
        bound.liveVideoLogo.visibility = if (liveVideo.showLogo != false && logoUrl != null) {
            View.VISIBLE
        } else {
            View.GONE
        }
        if (logoUrl != null) {
            Glide.with(bound.liveVideoLogo)
                .load(logoUrl)
                .dontTransform()
                .into(bound.liveVideoLogo)
        } else {
            Glide.with(bound.liveVideoLogo).clear(bound.liveVideoLogo)
        }

        // Tease image: shown as a poster image before playback starts.
        val teaseImageUrl = liveVideo.teaseImageUrl.nonBlank()
            ?: liveVideo.imageURL?.getUrl().nonBlank()
            ?: liveVideo.tease.nonBlank()
        Log.i("NTA_TEST", "NTA_MARK teaseImageUrl=$teaseImageUrl")
        // The poster uses the first non-blank of teaseImageUrl, imageURL.url and tease, all
        // trimmed.
        bound.liveVideoTeaseImage.visibility = if (teaseImageUrl != null) View.VISIBLE else View.GONE
        if (teaseImageUrl != null) {
            Glide.with(bound.liveVideoTeaseImage)
                .load(teaseImageUrl)
                .into(bound.liveVideoTeaseImage)
        } else {
            Glide.with(bound.liveVideoTeaseImage).clear(bound.liveVideoTeaseImage)
        }

        // Each value is trimmed before the elvis operator, so a dek of "  " falls back to summary.
        val dek = liveVideo.dek.nonBlank() ?: liveVideo.summary.nonBlank()
        bound.liveVideoDek.text = dek
        bound.liveVideoDek.visibility = if (liveVideo.showDek != false && dek != null) View.VISIBLE else View.GONE

        // Clickable headline and badge: open the configured link when one is set
        val linkUrl = liveVideo.headlineOrBadgeLink.nonBlank()
        Log.i("NTA_TEST", "NTA_MARK headlineOrBadgeLink=$linkUrl")
        // Title and badge share one listener. Attaching it also makes the badge clickable, while
        // the title's focus state is set here by hand.
        bound.liveVideoTitle.isClickable = linkUrl != null
        bound.liveVideoTitle.isFocusable = linkUrl != null
        if (linkUrl != null) {
            val linkClickListener = View.OnClickListener { openLink(linkUrl) }
            bound.liveVideoTitle.setOnClickListener(linkClickListener)
            bound.liveVideoBadge.setOnClickListener(linkClickListener)
        }

        bound.liveVideoMuteButton.setImageResource(R.drawable.ic_vertical_video_muted)
        // toggleMute() changes the shared client state, and the icon is then read back from
        // isMuted instead of being flipped locally.
        bound.liveVideoMuteButton.setOnClickListener {
            StreamSentryClient.toggleMute()
            updateMuteButtonIcon(bound)
        }

        val serviceKey = resolvedServiceKey(liveVideo)
        val streamUrl = resolvedStreamUrl(liveVideo, serviceKey)
        // Only an explicit false turns autoplay off. Autoplay always starts muted. Otherwise
        // muted, then mute, decides, and both may be null. Example: autoplay=false, muted=null,
        // mute=true gives true.
        val shouldAutoplay = liveVideo.autoplay != false
        val shouldStartMuted: Boolean? = if (shouldAutoplay) {
            true
        } else {
            resolvedMutedPreference(liveVideo)
        }
        StreamSentryClient.setInitialMutedPreference(shouldStartMuted)
        updateMuteButtonIcon(bound)
        Log.i("NTA_TEST", "NTA_MARK before_create serviceKey=$serviceKey streamUrl=$streamUrl autoplay=$shouldAutoplay muted=$shouldStartMuted")
        NBCLog.d("NTA_TEST", "NTA linear test before create serviceKey=$serviceKey streamUrl=$streamUrl headline=${liveVideo.headline} debug=${AppModule.isDebugMode}")
        // The client is created with the merged configuration before the posted block, so the
        // player exists by the time setPlayerView and playVideo run.
        StreamSentryClient.create(AppModule.application, buildStreamSentryConfiguration(liveVideo))
        // The posted block runs later on the view's queue. If bind has since run for another view,
        // binding no longer matches and the block does nothing.
        bound.liveVideoPlayerHost.post {
            if (binding != bound) return@post
            StreamSentryClient.setPlayerView(bound.liveVideoPlayerHost)
            NBCLog.d("NTA_TEST", "NTA linear test before playVideo serviceKey=$serviceKey streamUrl=$streamUrl")
            val videoInfo = liveVideo.toLinearVideoInfo(
                serviceKey = serviceKey,
                streamUrl = streamUrl,
                shouldAutoplay = shouldAutoplay,
            )

            // Autoplay hides the play button and poster and starts playback right away. A tap on
            // the player then opens fullscreen.
            if (shouldAutoplay) {
                bound.liveVideoPlayButton.visibility = View.GONE
                // Hide tease image once live stream is playing
                bound.liveVideoTeaseImage.visibility = View.GONE
                StreamSentryClient.playVideo(videoInfo)
                bound.liveVideoPlayerHost.setOnClickListener {
                    if (binding != bound) return@setOnClickListener
                    openFullscreen(
                        videoInfo = videoInfo,
                        playOnLaunch = true,
                        forceUnmutedOnLaunch = false,
                    )
                }
            } else {
                // Show play button overlay; playback starts only after the user taps it
                bound.liveVideoPlayButton.visibility = View.VISIBLE
                // In manual mode a tap on the player does nothing until the play button has been
                // pressed.
                bound.liveVideoPlayerHost.setOnClickListener(null)
                bound.liveVideoPlayButton.setOnClickListener {
                    if (binding != bound) return@setOnClickListener
                    // User explicitly chose to play — unmute and start stream
                    StreamSentryClient.setInitialMutedPreference(false)
                    updateMuteButtonIcon(bound)
                    bound.liveVideoTeaseImage.visibility = View.GONE
                    StreamSentryClient.playVideo(videoInfo)
                    bound.liveVideoPlayButton.visibility = View.GONE
                    // The play button is single use. The player's tap target switches to
                    // fullscreen only after playback has begun.
                    bound.liveVideoPlayButton.setOnClickListener(null)
                    // Now set fullscreen tap target on player host
                    bound.liveVideoPlayerHost.setOnClickListener {
                        if (binding != bound) return@setOnClickListener
                        openFullscreen(
                            videoInfo = videoInfo,
                            playOnLaunch = true,
                            forceUnmutedOnLaunch = false,
                        )
                    }
                }
            }
            // The spinner is hidden in both branches, but only after the deferred setup has run.
            bound.liveVideoProgress.visibility = View.GONE
        }
    }

    override fun pause() {
        StreamSentryClient.pause()
    }

    override fun resume() {
        // resume() does nothing before the first bind, because no player view has been attached
        // yet.
        if (binding != null) {
            StreamSentryClient.resume()
        }
    }

    override fun destroy() {
        StreamSentryClient.release()
    }

    private fun updateMuteButtonIcon(bound: TileLiveVideoModuleBinding) {
        val iconRes = if (StreamSentryClient.isMuted) {
            R.drawable.ic_vertical_video_muted
        } else {
            R.drawable.ic_vertical_video_unmuted
        }
        bound.liveVideoMuteButton.setImageResource(iconRes)
    }

    private fun resolveLogoUrl(liveVideo: LiveVideo): String? {
        // A missing liveVideoStream falls back to an empty default, and the order is then light
        // logo, dark logo, item image, tease.
        val logos = AppModule.modelStore.appConfig.liveVideoStream ?: Config.LiveVideoStream()
        return logos.lightLogoUrl.nonBlank()
            ?: logos.darkLogoUrl.nonBlank()
            ?: liveVideo.imageURL?.getUrl().nonBlank()
            ?: liveVideo.tease.nonBlank()
    }

    private fun openLink(url: String) {
        // startActivity throws when no app can handle the URI. That failure is logged here rather
        // than crashing the tap. The new-task flag lets a non-Activity context start the viewer.
        runCatching {
            AppModule.context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }.onFailure {
            NBCLog.w("NTA_TEST", "Unable to open live-video link", it)
        }
    }

    private fun buildStreamSentryConfiguration(liveVideo: LiveVideo): StreamSentryConfiguration {
        val serviceKey = resolvedServiceKey(liveVideo)
        val configuredStreamUrl = resolvedStreamUrl(liveVideo, serviceKey)
        // resolvedStreamUrl prefers the ad-free map, so this is true whenever an ad-free URL
        // exists for the key. Example: ad-free {k:"a"} and linear {k:"b"} give "a", which is then
        // filed under the ad-free map.
        val adFreeStreamUrl = AppModule.modelStore.ssConfig.adFreeLinearStreamUrls.orEmpty()[serviceKey]
            .nonBlank()
        val useAdFreeStream = adFreeStreamUrl != null && adFreeStreamUrl == configuredStreamUrl
        val channelName = liveVideo.headline ?: AppModule.context.getString(R.string.app_name)

        // Start from the stored config and only overlay the NTA-specific channel data on top.
        val storedConfig = AppModule.modelStore.ssConfig
        // A valid stored config is the same object the model store holds, so the map assignments
        // below are written onto it. An invalid one is swapped for a new empty config, though the
        // URLs above were still read from the stored one.
        val baseConfig = if (StreamSentryDeviceConfig.isValid(storedConfig)) {
            storedConfig
        } else {
            // Use a fresh empty config when the stored one isn't valid.
            StreamSentryConfiguration()
        }

        // Merge our NTA channel into the existing linearStreamUrls map, preserving
        // any other channels already configured.
        val mergedLinearUrls = (baseConfig.linearStreamUrls ?: emptyMap()).toMutableMap().apply {
            // A blank URL adds nothing. Otherwise the URL goes into exactly one of the two maps,
            // chosen by useAdFreeStream.
            if (configuredStreamUrl.isNotBlank() && !useAdFreeStream) {
                put(serviceKey, configuredStreamUrl)
            }
        }
        baseConfig.linearStreamUrls = mergedLinearUrls

        // Merge into adFreeLinearStreamUrls similarly.
        val mergedAdFreeUrls = (baseConfig.adFreeLinearStreamUrls ?: emptyMap()).toMutableMap().apply {
            if (configuredStreamUrl.isNotBlank() && useAdFreeStream) {
                put(serviceKey, configuredStreamUrl)
            }
        }
        baseConfig.adFreeLinearStreamUrls = mergedAdFreeUrls

        // channelNames: merge so existing per-channel names are preserved.
        val mergedChannelNames = (baseConfig.channelNames ?: emptyMap()).toMutableMap().apply {
            // putIfAbsent keeps any name already set for this key. The headline, or else the app
            // name, is used only for a new key.
            putIfAbsent(serviceKey, channelName)
        }
        baseConfig.channelNames = mergedChannelNames

        return baseConfig
    }

    private fun LiveVideo.toLinearVideoInfo(
        serviceKey: String,
        streamUrl: String,
        shouldAutoplay: Boolean,
    ): VideoInfo.Linear {
        // The video id prefers the configured pid over the item's own id, then the service key,
        // and "nta" if all are blank.
        val fallbackId = AppModule.modelStore.appConfig.liveVideoStream?.pid.nonBlank()
            ?: this.id.nonBlank()
            ?: serviceKey.nonBlank()
            ?: "nta"

        // Missing tracking maps become new empty maps, and a null isGated counts as false.
        return VideoInfo.Linear(
            id = fallbackId,
            adobeMap = this.tracking?.adobe.orEmpty(),
            nielsen = this.tracking?.nielsen ?: HashMap(),
            comscore = this.tracking?.comscore ?: HashMap(),
            mparticle = this.tracking?.mparticle ?: HashMap(),
            initiate = if (shouldAutoplay) VideoInitiate.AUTO else VideoInitiate.MANUAL,
            title = this.headline ?: AppModule.context.getString(R.string.app_name),
            pubDate = this.published,
            serviceKey = serviceKey,
            url = streamUrl,
            isAuth = this.isAuth,
            isGated = this.isGated == true,
        )
    }

    private fun resolvedMutedPreference(liveVideo: LiveVideo): Boolean? {
        return liveVideo.muted ?: liveVideo.mute
    }

    private fun openFullscreen(
        videoInfo: VideoInfo.Linear,
        playOnLaunch: Boolean,
        forceUnmutedOnLaunch: Boolean,
    ) {
        // The bound view's context is preferred for the launch, and AppModule.context is used only
        // when no binding exists.
        val context = binding?.root?.context ?: AppModule.context
        LiveVideoFullscreenActivity.launch(
            context = context,
            videoInfo = videoInfo,
            playOnLaunch = playOnLaunch,
            forceUnmutedOnLaunch = forceUnmutedOnLaunch,
        )
    }

    private fun resolvedServiceKey(liveVideo: LiveVideo): String {
        val liveVideoStream = AppModule.modelStore.appConfig.liveVideoStream
        val linearConfig = AppModule.modelStore.ssConfig
        val desiredChannelName = "noticias_telemundo_ahora"
        // This scans for the first channelNames entry whose trimmed value equals the fixed channel
        // name, ignoring case. Its key outranks every other source.
        val lookupKey = linearConfig.channelNames.orEmpty()
            .entries
            .firstOrNull { it.value.nonBlank()?.equals(desiredChannelName, ignoreCase = true) == true }
            ?.key

        // The fallbacks run in order: item serviceKey, configured pid, first linear key, first
        // ad-free key, item id. The final trim means an untrimmed key such as " k " becomes "k",
        // and an all-blank result becomes "nta".
        return (lookupKey
            ?: liveVideo.serviceKey.nonBlank()
            ?: liveVideoStream?.pid.nonBlank()
            ?: linearConfig.linearStreamUrls.orEmpty().keys.firstOrNull()
            ?: linearConfig.adFreeLinearStreamUrls.orEmpty().keys.firstOrNull()
            ?: liveVideo.id.nonBlank()).nonBlank()
            ?: "nta"
    }

    private fun resolvedStreamUrl(liveVideo: LiveVideo, serviceKey: String): String {
        val linearConfig = AppModule.modelStore.ssConfig
        // The ad-free URL for the key wins over the regular one. With neither present the result
        // is "", which buildStreamSentryConfiguration treats as nothing to merge.
        return linearConfig.adFreeLinearStreamUrls.orEmpty()[serviceKey].nonBlank()
            ?: linearConfig.linearStreamUrls.orEmpty()[serviceKey].nonBlank()
            ?: ""
    }

    /**
     * Trims the text and turns null, empty or whitespace-only strings into null, so ?: chains skip
     * blank values. Example: " x " gives "x".
     */
    private fun String?.nonBlank(): String? = this?.trim()?.takeIf { it.isNotEmpty() }
}
