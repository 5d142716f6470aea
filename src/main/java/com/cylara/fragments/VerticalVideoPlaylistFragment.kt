/*
 * Hosts the vertical video player in a Compose view and turns its view-model events into fragment
 * actions. The view model is shared at activity scope. The session manager is created per fragment
 * and passed to the composable through composition locals, together with AppModule. Creating the
 * view hides the nav bar, starts an event collector and reads the ads flag once.
 */
package com.cylara.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope

import com.cylara.analytics.AnalyticsAction
import com.cylara.composables.media.LocalAppModule
import com.cylara.composables.media.VerticalVideoEvent
import com.cylara.composables.media.VerticalVideoSessionManager
import com.cylara.composables.media.LocalVerticalVideoSessionManager
import com.cylara.composables.media.VerticalVideoViewModel
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.injection.AppModule
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.model.structures.VideoInfo
import com.cylara.utils.ActivityStarter
import com.cylara.utils.configureEdgeToEdge
import com.cylara.activities.MainActivity

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.analytics.VideoInitiate
import com.cylara.composables.media.TopRightButtonType
import com.cylara.composables.media.VerticalVideoContainer
import com.cylara.model.structures.Video
import com.cylara.ui.theme.NewsTheme

import kotlinx.coroutines.launch

class VerticalVideoPlaylistFragment : NBCFragment() {

    /**
     * Scoped to the activity, so its state and events outlive this fragment and are shared with
     * other fragments of the same activity.
     */
    private val viewModel: VerticalVideoViewModel by activityViewModels()
    /**
     * Created on first use inside setContent, so every recomposition of this fragment uses the
     * same session manager.
     */
    private val verticalVideoSessionManager by lazy { VerticalVideoSessionManager(true) }

    companion object {
    }

    override fun refreshContent() {}

    override fun resetFrag() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureEdgeToEdge(applyNavigationBarPadding = false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The nav bar stays hidden while the player is shown; the Close branch posts ShowNavBar
        // before leaving.
        eventBus.post(HideNavBar(true))

        // This scope belongs to the fragment's view, so this collector runs until the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.events.collect { event ->
                when (event) {
                    is VerticalVideoEvent.Start -> {
                        // Stop any other player before vertical video playback starts
                        if (activity is MainActivity) {
                            (activity as MainActivity).closeOtherPlayersFor(MainActivity.PlayerType.VerticalVideo)
                        }
                    }
                    is VerticalVideoEvent.Close -> {
                        // Shown before the pop so the screen underneath has its nav bar back.
                        eventBus.post(ShowNavBar())
                        parentFragmentManager.popBackStack()
                    }

                    is VerticalVideoEvent.Share -> share(event.videoInfo)
                    else -> Unit
                }
            }
        }

        // The flag turns ads on, so the composable gets its negation. The cast throws if the
        // config value is not a Boolean.
        val adFreeExperience = !(ConfigManager.logAndGetFeatureValue(
            Features.verticalVideoAds
        ) as Boolean)

        return ComposeView(requireContext()).apply {
            // The composition, and the player UI with it, is released when this view detaches from
            // the window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
            setContent {
                // disable captions for vertical video
                verticalVideoSessionManager.updateSessionState {
                    it.enableCaptions = false
                }

                CompositionLocalProvider(
                    LocalAppModule provides AppModule,
                    LocalVerticalVideoSessionManager provides verticalVideoSessionManager
                ) {
                    VerticalVideo(
                        viewModel = viewModel,
                        disableAds = adFreeExperience
                    )
                }
            }
        }
    }

    /**
     * Passes the video's url as the shared id.
     */
    fun share(video: VideoInfo.ShortForm) {
        share(
            title = video.title,
            id = video.url,
            adobeMap = video.adobeMap
        )
    }

    fun share(
        title: String?,
        id: String?,
        adobeMap: Map<*, *>
    ) {
        // Nothing is shown if the fragment is detached, because context is then null.
        this.context?.let { context ->
            ActivityStarter.showSystemShareDialog(
                activityContext = context,
                title = title,
                entitlementURL = id,
                action = AnalyticsAction.VIDEO_SHARE,
                adobeMap = adobeMap
            )
        }
    }
}

/**
 * Callers that omit viewModel get the instance scoped to the nearest ViewModelStoreOwner, so
 * recompositions reuse it. Ads stay enabled unless disableAds is true.
 */
@Composable
fun VerticalVideo(viewModel: VerticalVideoViewModel = viewModel(), disableAds:Boolean=false)
{
    // Only the safe-drawing area outside the system bars is applied as content insets
    val insets = WindowInsets.safeDrawing.exclude(WindowInsets.systemBars)
    NewsTheme(
        colorScheme = darkColorScheme(
            surface = Color.Black,
            onSurface = Color.White
        )
    ) {
        Scaffold(
            modifier = Modifier,
            contentWindowInsets = insets,
        ) {

            Surface(
                modifier = Modifier
                    .padding(it)
                    .fillMaxSize(),
            ) {
                val eventTracker: AnalyticsEventTracker = AppModule.eventTracker
                // Wraps the app-wide tracker held by AppModule, so events from this screen go
                // through that shared tracker.
                val analytics = ExoplayerAnalytics(eventTracker)
                // Playback here is reported as manually initiated, and the top-right control is a
                // close button.
                VerticalVideoContainer(viewModel, disableAds, VideoInitiate.MANUAL, analytics, Modifier.fillMaxSize(), TopRightButtonType.CLOSE, true)


            }
        }
    }
}

@Preview
@Composable
fun VerticalVideoPreview()
{
    val vm = VerticalVideoViewModel().apply {
        // A single default Video gives the preview something to render without loading real
        // content.
        setVideoPlaylist(0, listOf(Video()), true)
    }
    VerticalVideo(vm)
}
