/*
 * Runs the main screen's navigation and video playback. Tabs are fragments in main_container that
 * are shown or hidden rather than replaced, and fronts, web pages and the vertical player are
 * pushed above them on the back stack. Requests arrive through launch and new intents
 * (handleIntent), through bus events while the activity is started, and through direct calls from
 * fragments. All of them end in routeContentItem, routeFront or openUrl. Item lookups run as Rx
 * subscriptions kept in subscriptions. pipManager hears of every lifecycle step and every
 * play-state change, and a play-state change also rebuilds the system PiP actions.
 */
package com.cylara.activities

import android.Manifest
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.cylara.R
import com.cylara.composables.media.VerticalVideoViewModel
import com.cylara.databinding.BentoMainBinding
import com.cylara.fragments.DiscoverFragment
import com.cylara.fragments.FrontFragment
import com.cylara.fragments.HomeFragment
import com.cylara.fragments.LiveFragment
import com.cylara.fragments.NBCFragment
import com.cylara.fragments.OnboardingFragment
import com.cylara.fragments.ProfileFragment
import com.cylara.fragments.VerticalVideoPlaylistFragment
import com.cylara.fragments.WatchFragment
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Playmaker
import com.cylara.model.structures.Slideshow
import com.cylara.model.structures.Video
import com.cylara.utils.UriHelper
import com.cylara.views.LiveOverlayManager
import com.cylara.views.PipOverlayManager
import com.cylara.views.PlaylistOverlayManager
import com.cylara.views.PlaylistVideoOverlay
import com.cylara.views.SingleVideoOverlay
import com.cylara.views.VideoPipView
import com.cylara.web.NBCWebFragment
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

/**
 * The app's one main screen: the bento_main layout with the bottom navigation (home, watch,
 * discover, profile) over the tab fragments, section fronts pushed on top of them, the video
 * overlay and the routes other screens ask for through events on the app's bus.
 *
 * Extras it reads (from a push, the widget or the settings, through ActivityStarter):
 * "id" a content id or URL to open, "fallback" a URL to open when the id finds nothing,
 * "external" open the id in the browser, "openToSettings" show the profile/settings tab,
 * "internal_intent" the request came from inside the app.
 */
class MainActivity : BaseActivity() {

    /** Names the system picture-in-picture controls broadcast to the overlays. */
    object SystemPipActions {
        /**
         * The control types double as request codes in pipParams. Without distinct request codes,
         * the play and pause PendingIntents would differ only in extras and would count as the
         * same PendingIntent.
         */
        const val ACTION_MEDIA_CONTROL = "media_control"
        const val ACTION_PREVIOUS = "previous_video_action"
        const val ACTION_NEXT = "next_video_action"
        const val EXTRA_CONTROL_TYPE = "control_type"
        const val CONTROL_TYPE_PLAY = 1
        const val CONTROL_TYPE_PAUSE = 2
    }

    /**
     * Names the player that closeOtherPlayersFor is about to start.
     */
    enum class PlayerType { Overlay, VerticalVideo }

    /**
     * Events that other screens post on the bus. Each has an onEventMainThread handler below.
     */
    class RouteFrontEvent(val id: String)
    class RouteContentItemEvent(val item: ContentItem)
    class LoadItemByUrl(val url: String)
    class RoutePlaylistEvent(val header: String?, val videos: List<Video>, val position: Int)
    class RouteVerticalVideoPlaylistEvent(val videos: List<ContentItem>, val index: Int, val shouldLoop: Boolean)
    class RouteToHomeOrFrontFragmentEvent(val path: String)
    class NotificationPermissionRequest
    class NotificationPermissionResult(val granted: Boolean)

    /**
     * Set in setContentView, which BaseActivity.onCreate calls, so it is ready as soon as
     * super.onCreate returns.
     */
    lateinit var binding: BentoMainBinding
        private set

    private val eventBus = AppModule.eventBus
    private val pipManager = AppModule.pipManager
    /**
     * Holds the item-lookup subscriptions so that onDestroy can drop any that are still pending.
     */
    private val subscriptions = CompositeSubscription()
    private var playlistOverlay: PlaylistVideoOverlay? = null
    private var liveOverlay: SingleVideoOverlay? = null
    /**
     * Restored after recreation. onBack uses it to choose between going home and finishing.
     */
    private var currentTab = R.id.bottom_nav_home
    /**
     * The last play state and VOD flag from the PiP view's events, which pipParams uses to build
     * the window's actions.
     */
    private var pipPlaying = true
    private var pipVod = true

    /**
     * Registered while the activity is being constructed, because result launchers must be
     * registered before the activity starts. The outcome goes back onto the bus.
     */
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            eventBus.post(NotificationPermissionResult(granted))
        }

    override fun setContentView() {
        binding = BentoMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, because binding only exists once setContentView has run.
        pipManager.initializeViews(binding.pipContainer, actionBarHeight())
        // The cast mini controller (Play services' fragment) shows itself while a cast session plays.
        if (AppModule.castManager.isCastSupported()) binding.castMiniController.inflate()

        binding.navigation.setOnItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }
        binding.navigation.setOnItemReselectedListener { item ->
            // A second tap on a tab leaves the fronts pushed over it, or else takes the tab back to its top.
            if (supportFragmentManager.backStackEntryCount > 0) clearPushedFronts()
            else (supportFragmentManager.findFragmentByTag(TAB_TAGS.getValue(item.itemId)) as? NBCFragment)?.resetFrag()
        }
        // Back presses go to onBack while this activity is at least started.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onBack()
        })

        // Only a fresh start shows home, adds onboarding and handles the launch intent. After
        // recreation the fragment manager restores the fragments itself and only currentTab is
        // read back, so no tab is added twice and the intent is not handled again.
        if (savedInstanceState == null) {
            showTab(R.id.bottom_nav_home)
            // Onboarding goes into android.R.id.content rather than main_container, so it covers
            // the whole window with the tabs beneath it.
            if (OnboardingFragment.processOnboardingStatus()) {
                supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, OnboardingFragment(), ONBOARDING_TAG)
                    .commit()
            }
            handleIntent(intent)
        } else {
            currentTab = savedInstanceState.getInt(STATE_CURRENT_TAB, R.id.bottom_nav_home)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_CURRENT_TAB, currentTab)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest intent rather than the one that launched the
        // activity.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // The bus reaches the handlers only between onStart and onStop. Events posted while the
        // activity is stopped never arrive here.
        eventBus.register(this)
        pipManager.onStart()
    }

    override fun onResume() {
        super.onResume()
        pipManager.onResume(isInPictureInPictureMode)
    }

    override fun onPause() {
        pipManager.onPause(isInPictureInPictureMode)
        super.onPause()
    }

    override fun onStop() {
        pipManager.onStop(isFinishing)
        eventBus.unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        subscriptions.clear()
        pipManager.onDestroy()
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        pipManager.onConfigurationChanged(newConfig)
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // PictureInPictureParams needs API 26. The lambda enters PiP with the play/pause and
            // playlist actions of the moment.
            pipManager.onUserLeaveHint { enterPictureInPictureMode(pipParams()) }
        }
    }

    /**
     * The system PiP window's controls, broadcast to PipManager's receiver: play or pause as the
     * video stands, with previous and next around it for a VOD playlist (the live player has none).
     */
    private fun pipParams(): PictureInPictureParams {
        // Each action is an immutable broadcast confined to this app's package. requestCode is 0
        // unless given.
        fun action(icon: Int, title: Int, description: Int, intent: Intent, requestCode: Int = 0) = RemoteAction(
            Icon.createWithResource(this, icon), getString(title), getString(description),
            PendingIntent.getBroadcast(this, requestCode, intent.setPackage(packageName), PendingIntent.FLAG_IMMUTABLE))
        // The button offers the opposite of the current state. For example, while pipPlaying is
        // true it sends CONTROL_TYPE_PAUSE (2) and shows the pause icon and label.
        val control = if (pipPlaying) SystemPipActions.CONTROL_TYPE_PAUSE else SystemPipActions.CONTROL_TYPE_PLAY
        val label = if (pipPlaying) R.string.pause else R.string.play
        val playPause = action(if (pipPlaying) R.drawable.btn_pause else R.drawable.btn_play, label, label,
            Intent(SystemPipActions.ACTION_MEDIA_CONTROL).putExtra(SystemPipActions.EXTRA_CONTROL_TYPE, control), control)
        // Live video gets only play/pause. VOD gets previous, play/pause and next, in that order.
        val actions = if (!pipVod) listOf(playPause) else listOf(
            action(R.drawable.video_previous, R.string.prev, R.string.prev_description, Intent(SystemPipActions.ACTION_PREVIOUS)),
            playPause,
            action(R.drawable.video_next, R.string.next, R.string.next_description, Intent(SystemPipActions.ACTION_NEXT)))
        return PictureInPictureParams.Builder().setActions(actions).build()
    }

    private fun onPlayingChanged(playing: Boolean, isVod: Boolean) {
        pipPlaying = playing
        pipVod = isVod
        // Updates the actions of an open PiP window, or of the next one to open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) setPictureInPictureParams(pipParams())
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // The bottom navigation is hidden in PiP. pipManager then re-lays the container, taking
        // the large-layout flag into account.
        binding.navigation.visibility = if (isInPictureInPictureMode) View.GONE else View.VISIBLE
        pipManager.onPictureInPictureModeChanged(this, binding.pipContainer,
            resources.getBoolean(R.bool.isLargeLayout), isInPictureInPictureMode, newConfig)
    }

    // region Intent extras

    /** The content a launch asks for: the "id" extra, else the intent's data URI. */
    fun extractLink(intent: Intent): Any? =
        intent.getStringExtra(EXTRA_ID)?.takeIf { it.isNotBlank() } ?: intent.dataString

    private fun handleIntent(intent: Intent?) {
        intent ?: return
        // The launcher shortcuts (res/xml/shortcuts.xml) open the watch and discover tabs.
        val tab = when {
            // The settings extra wins over the shortcut actions. A tab chosen here goes through
            // selectedItemId, so showTab runs through the listener, and any link extras on the
            // same intent are ignored.
            intent.getBooleanExtra(EXTRA_OPEN_TO_SETTINGS, false) -> R.id.bottom_nav_profile
            intent.action == getString(R.string.watch_action) -> R.id.bottom_nav_watch
            intent.action == getString(R.string.discover_action) -> R.id.bottom_nav_discover
            else -> null
        }
        if (tab != null) {
            binding.navigation.selectedItemId = tab
            return
        }
        // Stops here when the intent has no non-blank id extra and no data URI.
        val id = extractLink(intent) as? String ?: return
        val fallback = intent.getStringExtra(EXTRA_FALLBACK)
        NBCLog.i(TAG, "Opening $id (fallback $fallback, internal ${intent.getBooleanExtra(EXTRA_INTERNAL, false)})")
        // The external flag wins over everything else. An http(s) id is looked up by search with
        // itself as the default fallback. A deep link keeps only its last path segment, so a URI
        // ending in /abc123 loads the item abc123.
        when {
            intent.getBooleanExtra(EXTRA_EXTERNAL, false) -> openExternally(id)
            id.startsWith("http://") || id.startsWith("https://") -> loadItemByUrl(id, fallback)
            id.startsWith(getString(R.string.deep_link_scheme)) ->
                loadItem(Uri.parse(id).lastPathSegment, fallback)
            else -> loadItem(id, fallback)
        }
    }

    // endregion

    // region Routes

    fun routeFront(id: String?) {
        // A null or empty id opens nothing.
        if (id.isNullOrEmpty()) return
        pushFragment(FrontFragment(id))
    }

    /** A discover card's headline: the card's first item, else its front. */
    fun routeFront(id: String?, item: ContentItem?, header: String?) {
        if (item != null) {
            NBCLog.i(TAG, "Card $header: opening its first item")
            routeContentItem(item)
        } else {
            routeFront(id)
        }
    }

    /**
     * Public form used by the LoadItemByUrl bus event, with no fallback.
     */
    fun loadItemByUrl(url: String) = loadItemByUrl(url, null)

    private fun loadItemByUrl(url: String, fallback: String?) {
        // first() takes one response, and observeOn moves routing to the main thread, where
        // fragment transactions must run. A failed or empty search opens the fallback, or else the
        // URL itself, as a page.
        subscriptions.add(AppModule.apiManager.loadSearchResult(url)
            .first()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response -> routeFound(response?.items?.firstOrNull(), fallback ?: url) },
                { routeFound(null, fallback ?: url) }))
    }

    private fun loadItem(id: String?, fallback: String?) {
        if (id.isNullOrEmpty()) return
        // Unlike the URL search, the only fallback is the one the intent gave. With none, a
        // missing item opens nothing.
        subscriptions.add(AppModule.apiManager.loadItem(id)
            .first()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response -> routeFound(response?.items?.firstOrNull(), fallback) },
                { routeFound(null, fallback) }))
    }

    /**
     * A found item wins, then the fallback URL. With neither, nothing happens.
     */
    private fun routeFound(item: ContentItem?, fallbackUrl: String?) {
        when {
            item != null -> routeContentItem(item)
            !fallbackUrl.isNullOrEmpty() -> openUrl(fallbackUrl, null)
        }
    }

    fun routeContentItem(item: ContentItem) {
        // Playmaker is passed to loadLiveOverlay as a Video, so it must be tested before the Video
        // branch, or live items would go to the playlist overlay.
        when (item) {
            // A live (playmaker) video plays in the single-video overlay with the ad-insertion player.
            is Playmaker -> loadLiveOverlay("", item)
            is Video -> loadPlaylist("", listOf(item), 0)
            // SlideShowActivity (declared in the manifest) reads the slideshow as JSON.
            is Slideshow -> startActivity(Intent().setClassName(this, "com.cylara.activities.SlideShowActivity")
                .putExtra("slideshow", AppModule.objectMapper.writeValueAsString(item)))
            else -> item.url?.let { openUrl(it, item.headline) }
        }
    }

    /** A page: in the app's web view when UriHelper keeps it in the app, else in the browser. */
    private fun openUrl(url: String, title: String?) {
        // Pages that UriHelper keeps in the app are pushed like fronts, so back returns to the
        // screen beneath them.
        if (UriHelper.shouldOpenInternally(Uri.parse(url))) {
            pushFragment(NBCWebFragment(url, title))
        } else {
            openExternally(url)
        }
    }

    fun loadPlaylist(header: String, videos: List<Video>, position: Int) {
        // Removes the vertical player first if present.
        closeOtherPlayersFor(PlayerType.Overlay)
        // The stub is inflated once and the overlay is reused after that. A ViewStub cannot be
        // inflated a second time.
        val overlay = playlistOverlay
            ?: (binding.playlistVideoOverlayStub.inflate() as PlaylistVideoOverlay).also { playlistOverlay = it }
        pipManager.initializeManager(PlaylistOverlayManager::class, this) {
            PlaylistOverlayManager(overlay, binding.navigation, binding.pipContainer)
        }.loadPlaylistOverlay(header, videos, position)
    }

    fun loadLiveOverlay(header: String, video: Video) {
        closeOtherPlayersFor(PlayerType.Overlay)
        // Laid over the tabs, below the pip container, as the playlist overlay's stub is.
        val overlay = liveOverlay ?: SingleVideoOverlay(this).also {
            liveOverlay = it
            // Adding at pipContainer's index puts the overlay just below it in z-order. A size of
            // 0×0 with all four edges constrained to the root makes it fill the root.
            binding.root.addView(it, binding.root.indexOfChild(binding.pipContainer),
                androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(0, 0).apply {
                    startToStart = binding.root.id; endToEnd = binding.root.id
                    topToTop = binding.root.id; bottomToBottom = binding.root.id
                })
        }
        pipManager.initializeManager(LiveOverlayManager::class, this) {
            LiveOverlayManager(overlay, binding.navigation, binding.pipContainer)
        }.loadLiveOverlay(header, video)
    }

    /** Only one player plays: the one about to start closes the others. */
    fun closeOtherPlayersFor(playerType: PlayerType) {
        if (playerType != PlayerType.Overlay) pipManager.hideOverlay()
        if (playerType != PlayerType.VerticalVideo) {
            // Pops the top back-stack entry whenever the vertical-video fragment exists, before
            // the overlay starts.
            supportFragmentManager.findFragmentByTag(VERTICAL_VIDEO_TAG)?.let {
                supportFragmentManager.popBackStack()
            }
        }
    }

    private fun openExternally(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            // The exit link is tracked only after the activity has started. When no app can handle
            // the URL, a warning is logged and nothing is tracked.
            eventTracker.trackExitLink(Uri.parse(url))
        } catch (e: android.content.ActivityNotFoundException) {
            NBCLog.w(TAG, "No browser for $url", e)
        }
    }

    // endregion

    // region Tabs and fragments

    private fun showTab(itemId: Int) {
        // Switching tabs first pops every pushed front.
        clearPushedFronts()
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // A hidden tab is stopped (off the bus, as a page under a pushed one): its onResume (page view, refresh) runs when shown again.
        TAB_TAGS.values.forEach { tag -> fm.findFragmentByTag(tag)?.let { transaction.hide(it).setMaxLifecycle(it, Lifecycle.State.CREATED) } }
        // getValue throws for an id missing from TAB_TAGS, so each navigation item needs an entry
        // there.
        val tag = TAB_TAGS.getValue(itemId)
        val existing = fm.findFragmentByTag(tag)
        if (existing != null) {
            transaction.show(existing).setMaxLifecycle(existing, Lifecycle.State.RESUMED)
        } else {
            // A tab is created the first time it is selected and kept after that.
            transaction.add(R.id.main_container, createTab(itemId), tag)
        }
        // commitNow puts the tab in place synchronously, before currentTab changes and before any
        // push that follows.
        transaction.commitNow()
        currentTab = itemId
    }

    /**
     * Any id not listed here falls back to HomeFragment.
     */
    private fun createTab(itemId: Int): Fragment = when (itemId) {
        R.id.bottom_nav_watch -> WatchFragment()
        R.id.bottom_nav_discover -> DiscoverFragment()
        R.id.bottom_nav_live -> LiveFragment()
        R.id.bottom_nav_profile -> ProfileFragment()
        else -> HomeFragment()
    }

    private fun pushFragment(fragment: Fragment, tag: String? = null) {
        val transaction = supportFragmentManager.beginTransaction()
        // Hides every visible fragment in the container, whether a tab or an earlier push, and
        // caps it at CREATED, so only the new fragment is resumed. Popping the entry reverses
        // these steps.
        supportFragmentManager.fragments.filter { it.id == R.id.main_container && !it.isHidden }.forEach { transaction.hide(it).setMaxLifecycle(it, Lifecycle.State.CREATED) }
        // The tag is also the back-stack entry's name. It is null for fronts and pages.
        transaction.add(R.id.main_container, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    private fun clearPushedFronts() {
        val fm = supportFragmentManager
        if (fm.backStackEntryCount > 0) {
            // Popping inclusively to the first entry empties the whole stack at once. Doing it
            // immediately means the tab transaction that follows sees the tabs as they were before
            // any push.
            fm.popBackStackImmediate(fm.getBackStackEntryAt(0).id, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    private fun onBack() {
        when {
            // Order of precedence: the overlay consumes back first, then onboarding closes the
            // app, then pushed screens pop, then a non-home tab returns home. Only on the home tab
            // does back finish.
            pipManager.handleBackPress() -> Unit
            supportFragmentManager.findFragmentByTag(ONBOARDING_TAG) != null -> finish()
            supportFragmentManager.backStackEntryCount > 0 -> supportFragmentManager.popBackStack()
            currentTab != R.id.bottom_nav_home -> binding.navigation.selectedItemId = R.id.bottom_nav_home
            else -> finish()
        }
    }

    private fun actionBarHeight(): Int {
        val value = TypedValue()
        // Falls back to 0 when the theme defines no action bar size.
        return if (theme.resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) {
            TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
        } else 0
    }

    // endregion

    // region Events (EventBus 2 calls these by name on the main thread)

    fun onEventMainThread(event: RouteFrontEvent) = routeFront(event.id)

    fun onEventMainThread(event: RouteContentItemEvent) = routeContentItem(event.item)

    fun onEventMainThread(event: LoadItemByUrl) = loadItemByUrl(event.url)

    fun onEventMainThread(event: RoutePlaylistEvent) = loadPlaylist(event.header ?: "", event.videos, event.position)

    /**
     * Only the Video items of the list reach the view model. The vertical player is pushed with a
     * known tag, so closeOtherPlayersFor can find it.
     */
    fun onEventMainThread(event: RouteVerticalVideoPlaylistEvent) {
        closeOtherPlayersFor(PlayerType.VerticalVideo)
        ViewModelProvider(this)[VerticalVideoViewModel::class.java]
            .setVideoPlaylist(event.index, event.videos.filterIsInstance<Video>(), loopCurrentVideo = event.shouldLoop)
        pushFragment(VerticalVideoPlaylistFragment(), VERTICAL_VIDEO_TAG)
    }

    /** A branding link: the home path goes home, any other path opens that front. */
    fun onEventMainThread(event: RouteToHomeOrFrontFragmentEvent) {
        // Slashes are trimmed first, so "/" becomes empty and goes home. A path such as "/sports/"
        // opens the front "sports".
        val path = event.path.trim('/')
        // The tab is selected before clearing, but showTab, triggered by the selection, already
        // pops the pushed fronts.
        if (path.isEmpty() || path == HOME_PAGE_QUERY) {
            binding.navigation.selectedItemId = R.id.bottom_nav_home
            clearPushedFronts()
        } else {
            routeFront(path)
        }
    }

    fun onEventMainThread(event: NotificationPermissionRequest) {
        // The runtime notification permission exists from API 33. Older versions report it as
        // granted without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            eventBus.post(NotificationPermissionResult(true))
        }
    }

    fun onEventMainThread(event: NBCFragment.ShowNavBar) = binding.navigation.show()

    fun onEventMainThread(event: NBCFragment.HideNavBar) = binding.navigation.hide()

    /**
     * Bus notifications from the PiP view and overlays, passed to pipManager or recorded for
     * pipParams.
     */
    fun onEventMainThread(event: PipOverlayManager.PipOverlayShownEvent) = pipManager.onOverlayShownEvent(this, event)

    fun onEventMainThread(event: VideoPipView.PlayEvent) = onPlayingChanged(true, event.isVod)

    fun onEventMainThread(event: VideoPipView.PauseEvent) = onPlayingChanged(false, event.isVod)

    fun onEventMainThread(event: OnboardingFragment.OnOnboardingFlowFinished) {
        supportFragmentManager.findFragmentByTag(ONBOARDING_TAG)?.let {
            // Allows state loss because the event may arrive after the state has been saved.
            supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
    }

    // endregion

    companion object {
        private const val TAG = "MainActivity"
        const val EXTRA_ID = "id"
        const val EXTRA_FALLBACK = "fallback"
        const val EXTRA_EXTERNAL = "external"
        const val EXTRA_OPEN_TO_SETTINGS = "openToSettings"
        const val EXTRA_INTERNAL = "internal_intent"
        /**
         * The path that RouteToHomeOrFrontFragmentEvent treats as home, compared after the slashes
         * are trimmed.
         */
        private const val HOME_PAGE_QUERY = "curation/mobile/noticias/cover"
        private const val ONBOARDING_TAG = "onboarding"
        private const val VERTICAL_VIDEO_TAG = "vertical_video"
        private const val STATE_CURRENT_TAB = "current_tab"
        /**
         * Navigation ids mapped to fragment tags. showTab, reselection and createTab's callers
         * find the one kept instance of each tab through these tags.
         */
        private val TAB_TAGS = mapOf(
            R.id.bottom_nav_home to "tab_home",
            R.id.bottom_nav_watch to "tab_watch",
            R.id.bottom_nav_discover to "tab_discover",
            R.id.bottom_nav_live to "tab_live",
            R.id.bottom_nav_profile to "tab_profile",
        )
    }
}
