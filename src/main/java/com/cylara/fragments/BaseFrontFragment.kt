/*
 * Builds a scrolling front page from a FrontResponse and keeps it in step with the fragment
 * lifecycle. loadFront turns each non-null module into a holder through a per-type create
 * function, wraps the list in a BasicListCollector and a new ComponentAdapter, and installs that
 * adapter with a fresh layout manager and one item decoration. The RecyclerView layout manager
 * state is saved on refresh, view destruction and configuration change, then restored in a posted
 * call once the adapter is in place. onEventMainThread handlers route item taps, remove a
 * dismissed marquee from the same list the adapter reads, and force a refresh. Subclasses supply
 * the views and the section margin and layout choices.
 */
package com.cylara.fragments

import android.animation.ValueAnimator
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.cylara.R
import com.cylara.activities.BaseActivity
import com.cylara.adapters.component.BannerHolder
import com.cylara.adapters.component.ComponentAdapter
import com.cylara.adapters.component.HeroHolder
import com.cylara.adapters.component.LiveVideoHolder
import com.cylara.adapters.component.MarqueeHolder
import com.cylara.adapters.component.PlaymakerHolder
import com.cylara.adapters.component.PromoHolder
import com.cylara.adapters.component.SectionHolder
import com.cylara.adapters.component.ShortcutsHolder
import com.cylara.adapters.component.SnackMenuHolder
import com.cylara.adapters.component.VerticalVideoHolder
import com.cylara.adapters.component.VideosHolder
import com.cylara.adapters.component.VideosModuleViewHolder
import com.cylara.views.PreviewHelper
import com.cylara.adapters.component.WebHolder
import com.cylara.adapters.core.BasicListCollector
import com.cylara.adapters.decoration.BaseItemDecoration
import com.cylara.adapters.decoration.PhoneItemDecoration
import com.cylara.adapters.decoration.TabletItemDecoration
import com.cylara.analytics.AdobeContextData
import com.cylara.databinding.CustomToolbarFrontsBinding
import com.cylara.databinding.FragmentHeaderBinding
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.api.ApiManager
import com.cylara.model.modules.BannerModule
import com.cylara.model.modules.ChannelsModule
import com.cylara.model.modules.HeroModule
import com.cylara.model.modules.LiveVideoModule
import com.cylara.model.modules.Marquee
import com.cylara.model.modules.MarqueeItem
import com.cylara.model.modules.Module
import com.cylara.model.modules.PlaymakerModule
import com.cylara.model.modules.PromoModule
import com.cylara.model.modules.SectionModule
import com.cylara.model.modules.ShortcutsModule
import com.cylara.model.modules.SnackMenuModule
import com.cylara.model.modules.VerticalVideoModule
import com.cylara.model.modules.VideosModule
import com.cylara.model.modules.WebModule
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.BrandingData
import com.cylara.model.structures.Config
import com.cylara.model.structures.FrontResponse
import com.cylara.adapters.component.ComponentItem
import com.cylara.utils.LocalItemLoader
import com.cylara.utils.LocalNewsManager
import com.cylara.utils.applyStatusBarInsetMargin
import com.cylara.utils.applyStatusBarInsetPadding
import com.cylara.utils.doOnGlobalLayout
import com.cylara.utils.hasDisplayCutout
import com.cylara.views.ToolbarContainingView
import com.cylara.views.getEyebrowDataProvider
import com.cylara.views.setGone
import com.cylara.web.NBCWebViewClient
import rx.Subscription
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@Suppress("MemberVisibilityCanBePrivate")
abstract class BaseFrontFragment<VB: ViewBinding>(private val inflate: Inflate<VB>) : NBCFragment(), ToolbarContainingView {

    /**
     * Supplies the accent colour passed to several holders and the branding tag that
     * isHeaderClickable compares against each section's own branding.
     */
    protected var branding: BrandingData? = null
    /**
     * Taken from the tracking data's template-name entry in loadFront; a section whose id equals
     * it gets a non-clickable header.
     */
    private var frontId: String? = null

    protected val apiManager: ApiManager = AppModule.apiManager
    private val prefs = AppModule.sharedPreferences
    /**
     * Both positions are reset to -1 on configuration change and on refresh.
     */
    private var currentPosition = -1
    private var currentSubPosition = -1
    /**
     * Set to true by the FomoUpdatedEvent handler just before it calls refreshContent.
     */
    protected var forceUpdate: Boolean = false
    /**
     * Replaced with an empty list at the start of every module build; while it is non-empty,
     * onResume and onPause start and stop LocalNewsManager, and LocalModuleDataUpdatedEvent
     * re-notifies these adapter positions.
     */
    private var localModuleIndices = mutableListOf<Int>()
    private val localModulePresent: Boolean get() = localModuleIndices.isNotEmpty()
    /**
     * Read from resources in onCreateView, before any module build; it picks hero layouts, the
     * decoration type, whether a marquee hides the toolbar, and a Playmaker holder flag.
     */
    private var isLargeLayout: Boolean = false

    /**
     * Parses the string given to getLastUpdateText; Locale.US keeps English day and month names
     * whatever the device language.
     */
    private val dateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
    /**
     * Formats as a 12-hour clock with an AM/PM marker, in the device time zone set in init.
     */
    private val lastUpdateFormat = SimpleDateFormat("hh:mm aaa", Locale.US)

    /**
     * Shared-preferences key holding the id of the most recently dismissed marquee.
     */
    private val TEXT_MARQUEE_ID_PREF = "TEXT_MARQUEE_ID_PREF"

    abstract val offlineView: LinearLayout?
    abstract val recyclerview: RecyclerView?
    /** Plays the muted preview of the first video tile at least half on screen (PreviewPreference rule). */
    private val previewHelper = PreviewHelper()
    abstract val lastUpdated: AppCompatTextView?
    abstract val fragmentHeader: FragmentHeaderBinding?
    abstract val toolbarBinding: CustomToolbarFrontsBinding?
    abstract override val toolbarContainer: ViewGroup?
    protected var lastLayoutManagerState: Parcelable? = null

    /**
     * Null before onCreateView and after onDestroyView; posted callbacks test it to skip work on a
     * destroyed view.
     */
    protected var binding: VB? = null
        private set

    init {
        // Only the output format gets the local zone; the input format takes its zone from the
        // parsed text.
        lastUpdateFormat.timeZone = TimeZone.getDefault()
    }

    /**
     * Reassigning the same adapter makes the RecyclerView drop and rebind every view, so holders
     * pick up resources for the new configuration. Because that also loses the scroll position,
     * the state is saved first and restored in a post, skipped if the view was destroyed
     * meanwhile.
     */
    private fun redrawListOnConfigChange() {
        currentPosition = -1
        currentSubPosition = -1
        recyclerview?.run {
            val adapter = this.adapter
            this.layoutManager?.let {
                this@BaseFrontFragment.lastLayoutManagerState = it.onSaveInstanceState()
            }
            this.adapter = adapter
            this.post {
                if (this@BaseFrontFragment.binding != null) {
                    this.layoutManager?.onRestoreInstanceState(this@BaseFrontFragment.lastLayoutManagerState)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isLargeLayout = resources.getBoolean(R.bool.isLargeLayout)

        // The non-null assertion throws if the fragment is not placed in a container.
        binding = inflate(inflater, container!!, false)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Debug text on the toolbar showing the current config tier, hidden in production
        toolbarBinding?.run {
            // The tier label is hidden when the current tier is PROD and shown for every other
            // tier.
            feedTier.setGone(AppModule.modelStore.appConfig.currentTier == Config.Tier.PROD)
            feedTier.text = AppModule.modelStore.appConfig.currentTier.value
        }

        fragmentHeader?.itemviewText?.run {
            text = context.getString(R.string.app_name)
            setTextColor(
                ContextCompat.getColor(context, R.color.offline_text)
            )
        }

        offlineView?.run {
            // Inset padding keeps the offline view and toolbar content below the status bar; the
            // last-updated view gets a margin instead.
            applyStatusBarInsetPadding()
        }

        toolbarContainer?.run {
            applyStatusBarInsetPadding()
        }

        lastUpdated?.run {
            applyStatusBarInsetMargin()
            // Elevation 1 lets the last-updated text draw above the list content.
            ViewCompat.setElevation(this, 1f)
        }
    }

    override fun onResume() {
        super.onResume()
        (recyclerview?.adapter as? ComponentAdapter)?.resume()
        // On the first resume analytics may still be null; loadFront then tracks the response's
        // tracking data itself, and later resumes track the stored value.
        eventTracker.trackPageAnalytics(analytics)
        refreshContent()
        // Local news updates resume only if the last module build recorded local module positions.
        if (localModulePresent) LocalNewsManager.updateData(localItemLoaderListner)
    }

    override fun onPause() {
        super.onPause()
        (recyclerview?.adapter as? ComponentAdapter)?.pause()
        // The preview scroll listener is added again only in loadFront, not in onResume.
        previewHelper.removeScrollListenerForPreview(recyclerview)
        if (localModulePresent) LocalNewsManager.stopUpdates()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Saving here, before binding is cleared, lets the next loadFront on a recreated view
        // restore the position.
        recyclerview?.layoutManager?.let {
            lastLayoutManagerState = it.onSaveInstanceState()
        }
        (recyclerview?.adapter as? ComponentAdapter)?.destroy()
        binding = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        redrawListOnConfigChange()
    }

    override fun refreshContent() {
        currentPosition = -1
        currentSubPosition = -1
        setRefreshingState(true)
        // The state is captured only while the fragment has a view, so a refresh before
        // onCreateView saves nothing.
        view?.run {
            if (recyclerview?.layoutManager != null) {
                lastLayoutManagerState = recyclerview?.layoutManager?.onSaveInstanceState()
            }
        }
    }

    /**
     * A null data or response leaves the current list untouched, but setRefreshingState(false)
     * still runs, so the refresh indicator always ends.
     */
    protected open fun loadFront(data: ModelStore.ResponseData<FrontResponse>?) {
        val response = data?.response
        if (response != null) {
            // Tracks the page here only when no analytics were stored, which is the case where
            // onResume had nothing to send.
            if (analytics == null) {
                eventTracker.trackPageAnalytics(response.tracking)
            }
            analytics = response.tracking
            frontId = response.tracking?.adobe?.get(AdobeContextData.TEMPLATE_NAME.value)
            // The holders are ComponentItems; the same list is kept so removals reach the adapter.
            @Suppress("UNCHECKED_CAST")
            val collector = BasicListCollector(
                getModuleComponentItems(response.data?: arrayOf()) as List<ComponentItem>
            )
            // A new adapter on every load replaces the old list entirely instead of diffing it.
            val adapter = ComponentAdapter(collector)
            recyclerview?.run {
                this.adapter = adapter
                // A fresh layout manager starts at the top, which is why the saved state is
                // reapplied below.
                this.layoutManager = LinearLayoutManager(this.context)
                //Remove all decorations before adding this adapter
                while (itemDecorationCount > 0) {
                    removeItemDecorationAt(0)
                }
                // The itemDecoration getter builds a new object on each access, so clearing the
                // old ones first keeps exactly one attached.
                this.addItemDecoration(itemDecoration)
                animateViewFadeIn(this)
                // Attached on each load; onPause removes it.
                previewHelper.setupScrollListenerForPreview(this)
            }
            if (view != null && lastLayoutManagerState != null) {
                // Needs both a live view and a saved state; otherwise the list stays at the top.
                restoreRecyclerViewState()
            }
        }
        setRefreshingState(false)
    }

    /**
     * isFirst is true when the section is the first component added to the list, not necessarily
     * the first module in the response.
     */
    abstract fun getSectionModuleMarginType(isFirst: Boolean): SectionModuleMarginType

    /** The home front keeps its own toolbar; section fronts put theirs in the action bar. */
    override fun attachToolbarToActivity(activity: BaseActivity, header: String?) {}

    /**
     * Example: a section with no header and no branding uses tile_section_module even when it has
     * a tease image, because emptyHeader is checked before hasImage.
     */
    protected open fun getSectionModuleLayoutType(hasImage: Boolean, isFirst: Boolean, emptyHeader: Boolean): Int {
        //Basic setup - override in other subclasses
        if (emptyHeader) {
            return R.layout.tile_section_module
        } else if (hasImage) {
            return R.layout.tile_section_module_image_header
        }
        return R.layout.tile_section_module_decorated_header
    }

    /**
     * False for the first component, for a section sharing this front's branding tag, or for a
     * section whose id equals frontId. Example: frontId "news" and a section with id "news" gives
     * a non-clickable header. Null tags or a null frontId never match.
     */
    private fun isHeaderClickable(sectionModule: SectionModule, isFirst: Boolean): Boolean {
        return !isFirst && !(
                (branding?.tag != null && branding?.tag == sectionModule.brandingData?.tag) ||
                    (frontId != null && frontId == sectionModule.id)
                )
    }

    private fun getHeroModuleLayoutId(subType: HeroModule.SubType): Int {
        return when (subType) {
            HeroModule.SubType.NO_IMAGE -> R.layout.tile_hero_module_no_image
            HeroModule.SubType.SQUARE_1X1 -> R.layout.tile_hero_module
            // On large layouts both 2x1 subtypes fall back to the standard hero layout instead of
            // image-below or image-above.
            HeroModule.SubType.BELOW_2X1 -> if (isLargeLayout) R.layout.tile_hero_module else R.layout.tile_hero_module_image_below
            HeroModule.SubType.ABOVE_2X1 -> if (isLargeLayout) R.layout.tile_hero_module else R.layout.tile_hero_module_image_above
            HeroModule.SubType.UNDEFINED -> R.layout.tile_hero_module
        }
    }

    private fun createHeroModule(
        heroModule: HeroModule,
        moduleComponents: ArrayList<Any>
    ) {
        // An empty list means the hero will be the first component, so the toolbar and logo are
        // forced visible at full opacity.
        if (moduleComponents.isEmpty()) {
            //A hero as the first module needs the toolbar and logo shown explicitly
            toolbarContainer?.alpha = 1f
            toolbarContainer?.visibility = View.VISIBLE
            toolbarBinding?.logo?.visibility = View.VISIBLE
        }
        moduleComponents.add(HeroHolder(heroModule, getHeroModuleLayoutId(heroModule.subType)))
    }

    private fun createSectionModule(sectionModule: SectionModule, moduleComponents: ArrayList<Any>) {
        // Counts components already added, so skipped modules do not count. Example: an empty
        // VideosModule followed by a section makes the section first.
        val isFirst = moduleComponents.isEmpty()
        val marginType = getSectionModuleMarginType(isFirst)
        val layoutType = getSectionModuleLayoutType(
            !sectionModule.tease.isNullOrEmpty(),
            isFirst,
            sectionModule.header.isNullOrEmpty() && (sectionModule.brandingData == null)
        )
        moduleComponents.add(
            SectionHolder(
                sectionModule,
                marginType,
                layoutType,
                branding,
                isHeaderClickable(sectionModule, isFirst)
            )
        )
    }

    private fun createVideosModule(videosModule: VideosModule, moduleComponents: ArrayList<Any>) {
        // A list holding only null entries counts as empty, and the module adds nothing.
        if (videosModule.videos?.filterNotNull()?.isNotEmpty() == true) {
            moduleComponents.add(
                // Videos with a preview clip get the holder that plays it muted in the list.
                if (videosModule.videos?.any { it?.preview != null } == true) VideosModuleViewHolder(videosModule)
                else VideosHolder(videosModule, branding?.colors?.accent?.light)
            )
        }
    }

    private fun createPromoModule(promoModule: PromoModule, moduleComponents: ArrayList<Any>) {
        if (promoModule.items?.filterNotNull()?.isNotEmpty() == true) {
            moduleComponents.add(
                PromoHolder(promoModule, branding?.colors?.accent?.light)
            )
        }
    }

    private fun createMarquee(marquee: Marquee, moduleComponents: ArrayList<Any>, moduleIndex: Int) {
        // A marquee whose id equals the stored dismissed id is skipped; with nothing stored the
        // default "" is compared instead.
        if (prefs.getString(TEXT_MARQUEE_ID_PREF, "") != marquee.id) {
            marquee.items?.let {
                moduleComponents.add(
                    MarqueeHolder(marquee, hasDisplayCutout(), moduleComponents, moduleComponents.size)
                )
                // On phones the marquee takes the toolbar's place; closeMarquee shows the toolbar
                // again.
                if (!isLargeLayout) {
                    toolbarContainer?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Runs after the marquee entry has been removed from the list, so notifyItemRemoved matches
     * the adapter's data; storing the id keeps the marquee out of later builds.
     */
    private fun closeMarquee(moduleIndex: Int, id: String) {
        toolbarContainer?.visibility = View.VISIBLE
        toolbarContainer?.animate()?.alpha(1f)
        recyclerview?.run {
            this.adapter?.notifyItemRemoved(moduleIndex)
        }

        prefs.edit().putString(TEXT_MARQUEE_ID_PREF, id).apply()
    }

    private fun createWebModule(webModule: WebModule, moduleComponents: ArrayList<Any>) {
        // A null or empty URL adds no holder.
        webModule.url?.let {
            if (it.isNotEmpty()) {
                // Links tapped inside the web content are opened through
                // newsActivity.loadItemByUrl.
                val listener = object : NBCWebViewClient.Listener {
                    override fun onLoadUrl(url: String) {
                        newsActivity.loadItemByUrl(url)
                    }
                }
                moduleComponents.add(WebHolder(webModule, listener))
            }
        }
    }

    private fun createBannerModule(bannerModule: BannerModule, moduleComponents: ArrayList<Any>) {
        // A banner is added only when its header is non-empty.
        bannerModule.header?.let {
            if (it.isNotEmpty()) {
                moduleComponents.add(BannerHolder(bannerModule))
            }
        }
    }

    private fun createShortcutsModule(shortcutsModule: ShortcutsModule, moduleComponents: ArrayList<Any>) {
        if (shortcutsModule.items?.filterNotNull()?.isNotEmpty() == true) {
            moduleComponents.add(
                ShortcutsHolder(shortcutsModule, branding?.colors?.accent?.light)
            )
        }
    }

    private fun createSnackMenuModule(snackMenuModule: SnackMenuModule, moduleComponents: ArrayList<Any>) {
        if (snackMenuModule.items?.filterNotNull()?.isNotEmpty() == true) {
            moduleComponents.add(
                SnackMenuHolder(snackMenuModule, branding?.colors?.accent?.light)
            )
        }
    }

    /**
     * Nulls are filtered before indexing, so moduleIndex counts only non-null modules. Local news
     * updates are stopped and the index list cleared before each build, so positions from an
     * earlier list never linger. Modules of any type not listed in the when add nothing.
     */
    protected open fun getModuleComponentItems(modules: Array<out Module?>): ArrayList<Any> =
        ArrayList<Any>().apply {
            localModuleIndices = ArrayList()
            LocalNewsManager.stopUpdates()
            modules.filterNotNull().forEachIndexed { moduleIndex, module ->
                NBCLog.d("FrontFragmentData", module.toString())
                when (module) {
                    is HeroModule -> createHeroModule(module, this)
                    is SectionModule -> createSectionModule(module, this)
                    is VideosModule -> createVideosModule(module, this)
                    is PromoModule -> createPromoModule(module, this)
                    is Marquee -> createMarquee(module, this, moduleIndex)
                    is WebModule -> createWebModule(module, this)
                    is BannerModule -> createBannerModule(module, this)
                    is ChannelsModule, is ShortcutsModule -> createShortcutsModule(module as ShortcutsModule, this)
                    is SnackMenuModule -> createSnackMenuModule(module, this)
                    is LiveVideoModule -> add(LiveVideoHolder(module))
                    is VerticalVideoModule -> add(VerticalVideoHolder(module))
                    is PlaymakerModule -> add(PlaymakerHolder(module.item, isLargeLayout, module.item?.getEyebrowDataProvider(null)))
                }
            }
        }

    /**
     * Handled by routing through newsActivity.routeFront with the event's id.
     */
    class SectionsLoadMore {
        val id: String? = null
    }

    class MarqueeItemEvent(val item: MarqueeItem)

    class MarqueeCloseEvent(val id: String, val moduleIndex: Int, val moduleComponents: ArrayList<Any>)

    class LocalModuleDataUpdatedEvent

    class FomoUpdatedEvent

    /**
     * Returned by subclasses through getSectionModuleMarginType and passed unchanged to
     * SectionHolder.
     */
    enum class SectionModuleMarginType {
        NONE,
        REGULAR,
        EXTENDED
    }

    fun onEventMainThread(event: SectionsLoadMore) {
        newsActivity.routeFront(event.id)
    }

    /**
     * A video takes precedence over a URL; with neither, nothing happens. The video plays as a
     * one-item playlist starting at index 0.
     */
    private fun getMarqueeClickActionComponent(item: MarqueeItem) {
        newsActivity.run {
            if (item.video != null) {
                loadPlaylist("", listOf(item.video!!), 0)
            } else if (!item.url.isNullOrEmpty()) {
                loadItemByUrl(item.url!!)
            }
        }
    }

    fun onEventMainThread(event: MarqueeItemEvent) = getMarqueeClickActionComponent(event.item)

    fun onEventMainThread(event: MarqueeCloseEvent) {
        // Removes the marquee entry from the same list the adapter was built from, so the
        // following notifyItemRemoved(moduleIndex) matches the adapter's data. moduleIndex is the
        // marquee's position in that list.
        event.moduleComponents.remove(event.moduleComponents[event.moduleIndex])
        closeMarquee(event.moduleIndex, event.id)
    }

    fun onEventMainThread(event: LocalModuleDataUpdatedEvent) {
        // Each recorded position is re-notified so its holder rebinds with the new local data.
        for (index in localModuleIndices) {
            ((recyclerview?.adapter as ComponentAdapter).collector.adapter).notifyItemChanged(index)
        }
    }

    fun onEventMainThread(event: FomoUpdatedEvent) {
        // The flag is set before the refresh starts so it is already true when refreshContent
        // runs.
        forceUpdate = true
        refreshContent()
    }

    /**
     * Phone or tablet spacing is chosen from isLargeLayout at each access.
     */
    protected open val itemDecoration: BaseItemDecoration
        get() {
            val decoration = if (!isLargeLayout) {
                PhoneItemDecoration()
            } else {
                TabletItemDecoration()
            }
            return decoration
        }

    /**
     * Any parse or format failure, including a null or malformed string, is printed and gives "",
     * which showLastUpdated treats as nothing to show.
     */
    protected fun getLastUpdateText(lastModified: String?): String {
        try {
            return lastUpdateFormat.format(dateFormat.parse(lastModified))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    private val localItemLoaderListner: LocalItemLoader.Listener = object : LocalItemLoader.Listener {
        override fun onSubscribe(subscription: Subscription) {
            // Each subscription from the local item loader is held until the fragment is
            // destroyed.
            untilDestroy(subscription)
        }
    }

    /**
     * Animate showing the last update text
     * @param text
     */
    protected fun showLastUpdated(text: String?) {
        // Null or empty text leaves the view unchanged.
        if (text.isNullOrEmpty()) return

        lastUpdated?.run {
            this.text = "UPDATED $text"
            //Wait for the onGlobalLayout call or the width of the view
            //will be indeterminate if no text
            this.doOnGlobalLayout {
                if (binding == null) return@doOnGlobalLayout
                // The width is read after layout with the new text in place, giving the fully
                // expanded size.
                val width = this@run.width
                //Animate layout params of collapsed last updated text view
                val animateOutAnimator = getLastUpdateAnim(this@run, 1, width)
                animateOutAnimator.addListener(LastUpdateExpandListener(this@BaseFrontFragment, this@run))
                animateOutAnimator.start()

                //Collapse the last updated text view again after a delay
                val animateInAnimator = getLastUpdateAnim(this@run, width, 1)
                // The expanded text stays fully visible for 2000 ms before collapsing.
                animateInAnimator.startDelay = 2000
                animateInAnimator.addListener(LastUpdateCollapseListener(this@BaseFrontFragment, this@run))
                animateInAnimator.start()
            }

        }
    }

    private fun getLastUpdateAnim(targetView: View, startVal: Int, endVal: Int): ValueAnimator {
        // ofInt interpolates between the two widths; each frame reassigns layoutParams so the view
        // lays out again at the new width.
        val anim = ValueAnimator.ofInt(startVal, endVal)
        anim.addUpdateListener { valueAnimator ->
            val params = targetView.layoutParams
            params.width = valueAnimator.animatedValue as Int
            targetView.layoutParams = params
        }
        return anim
    }

    // When restoring from a dormant state, we re-init the adapter with a fresh list, and then set the parcelable
    // layout manager state on it, with this in place, the list position should be restored
    private fun restoreRecyclerViewState() {
        // Posting defers the restore until after the new adapter and layout manager have been
        // attached.
        recyclerview?.post {
            recyclerview?.layoutManager?.onRestoreInstanceState(lastLayoutManagerState)
        }
    }
}
