/*
 * Shows a preroll ad in a 9:16 Compose box by wrapping a MobileFreewheelAdView in AndroidView.
 * AdView builds ad server settings from the app config, or from defaults, and creates the view
 * once through rememberAdView, which applies those settings. While AdView is in composition,
 * lifecycle events are forwarded to the view. On each AndroidView update it reports the view's ad
 * manager; when the ad is selected and this is not a preview, it sizes the view and starts
 * playback once, using a view tag as the started flag. Leaving composition reports a null manager,
 * disposes the view and removes the observer.
 */
package com.cylara.composables.media

import android.view.ViewGroup
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.cylara.R
import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.MediaPlayerAnalytics
import com.cylara.analytics.MediaScreen
import com.cylara.injection.AppModule
import com.cylara.model.structures.Config
import com.cylara.model.structures.VideoInfo
import com.cylara.model.structures.toNBCVideoInfo
import com.cylara.model.structures.toShortForm
import com.cylara.views.MobileFreewheelAdView
import kotlin.math.roundToInt

/**
 * onAdManagerChanged receives the view's manager after every update and after completion, and null
 * once AdView leaves composition. onAdComplete fires when the ad reports that it has finished.
 */
@Composable
fun AdView(
    videoInfo: VideoInfo.ShortForm,
    isSelected: Boolean,
    description: String,
    modifier: Modifier,
    analytics: MediaPlayerAnalytics,
    isMuted: Boolean = true,
    fitToSixteenNine: Boolean = false,
    onAdManagerChanged: (FreewheelAdManager?) -> Unit = {},
    onAdComplete: () -> Unit
) {
    // This is true when rendered by tooling, and it keeps playback from starting there.
    val isPreview = LocalInspectionMode.current

    val appModule = LocalAppModule.current
    val adIdHelper = AppModule.adIdHelper

    // If no app module is provided, or any link in the chain is null, a default VideoPreroll
    // supplies the values.
    val videoPreroll = appModule?.modelStore?.appConfig?.videoPreroll ?: Config.VideoPreroll()
    val configData = FreewheelAdManager.ConfigData(
        serverUrl = videoPreroll.serverUrl,
        networkID = videoPreroll.networkId,
        androidPlayerProfile = videoPreroll.playerProfile,
        siteSectionNetworkID = videoPreroll.networkId,
        siteSectionFallbackID = videoPreroll.siteFallbackIdOnDemand,
        videoAssetNetworkID = videoPreroll.networkId,
        assetFallbackID = videoPreroll.assetFallbackId,
        deviceAdvertisingId = adIdHelper.playAdvertisingId ?: "",
        siteSectionLiveId = videoPreroll.siteSectionLive,
        siteSectionOnDemandId = videoPreroll.siteSectionOnDemand
    )

    // The observer, onDispose and the ad's completion callback all outlive a single composition.
    // Reading through these states lets them call the latest callbacks without restarting the
    // effect.
    val currentOnAdComplete by rememberUpdatedState(onAdComplete)
    val currentOnAdManagerChanged by rememberUpdatedState(onAdManagerChanged)
    // This lambda is rebuilt when configData changes, but rememberAdView calls it only when it
    // first builds the view.
    val configAdClicked = remember(configData) {
        { adView: MobileFreewheelAdView ->
            adView.configData = configData
        }
    }
    val adView = rememberAdView(Unit, configAdClicked)
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle
    // The effect is keyed on lifecycle. If the owner changes, the old observer is removed and the
    // view is disposed before the new observer is added. Adding an observer replays the events up
    // to the current state, so an already resumed owner sends ON_START and then ON_RESUME at once.
    DisposableEffect(lifecycle) {
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            // Proxy the lifecycle methods to the Ad View
            when (event) {
                Lifecycle.Event.ON_RESUME -> adView.onResume()
                Lifecycle.Event.ON_PAUSE -> adView.onPause()
                Lifecycle.Event.ON_DESTROY -> adView.onDestroy()
                Lifecycle.Event.ON_START -> adView.onStart()
                Lifecycle.Event.ON_STOP -> adView.onStop()
                else -> {}
            }
        }
        lifecycle.addObserver(lifecycleObserver)
        // The null is reported before dispose so that callers stop using the manager before it is
        // torn down.
        onDispose {
            currentOnAdManagerChanged(null)
            adView.dispose()
            lifecycle.removeObserver(lifecycleObserver)
        }
    }


    // The semantics lambda is remembered so that it stays the same instance until the description
    // changes.
    val contentDescriptionLambda = remember(description) {
        fun(props: SemanticsPropertyReceiver ) {
            props.contentDescription = description
        }
    }
    // The aspect ratio is applied before BoxWithConstraints measures, so maxWidth and maxHeight
    // describe the 9:16 area. For example, a 360 px wide slot yields a 640 px tall area when that
    // height fits.
    BoxWithConstraints(modifier.aspectRatio(9f/16f).semantics(properties = contentDescriptionLambda), contentAlignment = Alignment.Center) {
        val density = LocalDensity.current
        // The sizes are rounded to whole pixels because LayoutParams and setPlayerDemension take
        // ints; for example, 359.6 px becomes 360.
        val width = density.run { maxWidth.toPx().roundToInt() }
        val height = density.run { maxHeight.toPx().roundToInt() }
        val widthDp = width.dp
        val heightDp = height.dp

        val androidViewModifier = Modifier.size(widthDp, heightDp)
        // This runs after the factory and again on recompositions. It therefore has to tolerate
        // repeated calls.
        val loadMainAdContent = { _: MobileFreewheelAdView ->
            currentOnAdManagerChanged(adView.adManager)
            if(isSelected && !isPreview) {
                adView.setPlayerDemension(width, height)
                adView.invalidate()
                // The tag marks that playback has already been started for this view
                val beginAd = (adView.getTag(R.id.ad_begin_playback) as? Boolean) ?: false
                // The tag stays true once it is set, so later updates do not call begin again,
                // even after isSelected goes false and back to true.
                if(!beginAd) {
                    adView.setTag(R.id.ad_begin_playback, true)
                    adView.begin(videoInfo.toNBCVideoInfo(), analytics) {
                        currentOnAdManagerChanged(adView.adManager)
                        currentOnAdComplete()
                    }
                }
            }
        }
        // The factory runs once per AndroidView. It applies the first measured size and clears the
        // started flag; later size changes reach the view only through the update lambda.
        AndroidView(factory = {
            adView.layoutParams = ViewGroup.LayoutParams(width, height)
            adView.setPlayerDemension(width, height)
            adView.setTag(R.id.ad_begin_playback, false)
            adView
        }, modifier = androidViewModifier, update = loadMainAdContent )
    }
}

@Composable
fun rememberAdView(key : Any, configuration : (MobileFreewheelAdView) -> Unit): MobileFreewheelAdView {
    val context = LocalContext.current
    // The key passed in is Unit, so the view is built once per composition slot and configuration
    // runs only at that time.
    return remember(key) {
        MobileFreewheelAdView(context).apply {
            configuration(this)
        }
    }
}

@Preview(showBackground = true)
@Composable
fun AdViewPreview() {
    // The preview uses fixed sample data; the analytics object reports zero progress and a full
    // screen.
    val videoInfo = remember {
        VideoUtils.buildVideo(title = "ad", videoId = "0", streamUrls = "").toShortForm(null, 0, null)
    }
    val analytics = remember {
        object : MediaPlayerAnalytics {
            override val progress: Long = 0
            override val playerName: String = "Exoplayer"
            override val mediaScreen: MediaScreen = MediaScreen.FULL
        }
    }
    ConstraintLayout(modifier = Modifier.fillMaxSize()) {
        val (sizer, adContent) = createRefs()
        // The sizer keeps a 9:16 area that the ad content spans horizontally
        Spacer(
            Modifier
                .constrainAs(sizer) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    width = Dimension.fillToConstraints
                    // The sizer takes the parent's full width and derives its height from the 9:16
                    // ratio within the parent's bounds.
                    height = Dimension.ratio("9:16")
                }
        )
        // The ad content spans the sizer horizontally but matches the parent's full height.
        val sizerModifier = Modifier.constrainAs(adContent) {
            linkTo(sizer.start, sizer.end)
            width = Dimension.fillToConstraints
            height = Dimension.matchParent
        }
        Box(modifier = sizerModifier.border(width = 1.dp, color = Color.Blue), contentAlignment = Alignment.Center) {
            // The green box outlines the 9:16 region, and the AdView drawn after it fills the blue
            // box with a red border.
            Box(modifier = Modifier.align(Alignment.Center).aspectRatio(9f/16f).border( width = 1.dp, color = Color.Green), contentAlignment = Alignment.TopStart) {
            }

            // isSelected is false here, so the preview never reaches begin.
            AdView(
                videoInfo = videoInfo,
                isSelected = false,
                description = "Preview: Ad Playing",
                modifier = Modifier
                    .fillMaxSize()
                    .border(1.dp, Color.Red),
                analytics = analytics
            ) { }
        }
    }

}
