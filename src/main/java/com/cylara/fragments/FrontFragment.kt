/*
 * Shows a front of modules loaded for an optional query, with a toolbar that is either solid or
 * fades in as the list scrolls. refreshContent checks connectivity and the WebView package, then
 * requests the front through apiManager and hands the result to loadFront. loadFront sets
 * isTransitionToolbar from whether the first module is a SectionModule, then moves the refresh
 * spinner and rebuilds the toolbar through attachToolbarToActivity. The scroll listener added in
 * onViewCreated acts only in transition mode, calling setHeaderShown. setHeaderShown keeps
 * isHeaderShown in step with the TransitionDrawable, which changeToolbarTransparency can only
 * reverse.
 */
package com.cylara.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.activities.BaseActivity
import com.cylara.adapters.component.BrandingHeaderBinder
import com.cylara.adapters.decoration.FrontItemDecoration
import com.cylara.databinding.CustomToolbarFrontsBinding
import com.cylara.databinding.FragmentFrontBinding
import com.cylara.databinding.FragmentHeaderBinding
import com.cylara.image.NBCImageView
import com.cylara.injection.AppModule
import com.cylara.model.api.JsonFetcher.NoNewDataException
import com.cylara.model.modules.SectionModule
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.FrontResponse
import com.cylara.rx.ReportErrorObserver
import com.cylara.utils.hasDisplayCutout
import com.cylara.utils.WebViewUtils
import java.util.Locale
import rx.android.schedulers.AndroidSchedulers

class FrontFragment() : BaseFrontFragment<FragmentFrontBinding>(FragmentFrontBinding::inflate) {
    private var toolbarLogo: NBCImageView? = null
    private var toolbarTitle: TextView? = null

    /**
     * Key under which the query is kept in the arguments bundle and read back in refreshContent.
     */
    private val QUERY = "query"

    /**
     * Total vertical scroll offset in pixels, or 0 when there is no list view.
     */
    private val recyclerViewScroll: Int
        get() {
            return recyclerview?.computeVerticalScrollOffset() ?: 0
        }

    /**
     * Set by loadFront before attachToolbarToActivity runs, so the toolbar background and the
     * title and logo alpha follow the loaded data.
     */
    private var isTransitionToolbar = false

    /**
     * Read once when the fragment is built; a scroll offset above this value counts as the header
     * being shown.
     */
    private val scrollThreshold = AppModule.context.resources.getDimension(R.dimen.front_top_padding)
    /**
     * Last value passed to changeToolbarTransparency, so repeated scroll events with the same
     * result do not reverse the transition again.
     */
    private var isHeaderShown = false

    /**
     * Stores the query only if an arguments bundle already exists; branding is looked up with the
     * query as a path, and a null query leaves branding null.
     */
    constructor(query: String?) : this() {
        arguments?.putString(QUERY, query)

        branding = query?.let {
            AppModule.modelStore.brandingConfig.getBrandingByPath(it)
        }
    }

    override fun resetFrag() {}

    override val toolbarContainer: ViewGroup?
        get() = binding?.toolbarContainer?.root

    override val toolbarBinding: CustomToolbarFrontsBinding?
        get() = binding?.toolbarContainer

    override val lastUpdated: AppCompatTextView?
        get() = binding?.lastUpdated

    override val recyclerview: RecyclerView?
        get() = binding?.recyclerview

    override val offlineView: LinearLayout?
        get() = binding?.offlineLayout

    override val fragmentHeader: FragmentHeaderBinding?
        get() = binding?.fragmentHeader

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setScrollListenerForHeader()
        // The logo stays invisible here; attachToolbarToActivity later passes it to
        // BrandingHeaderBinder.
        toolbarBinding?.logo?.visibility = View.INVISIBLE
        eventBus.post(ShowNavBar())
    }

    /**
     * Example: in transition mode, scrolling past the threshold gives true once and fades in to
     * alpha 1, and later events that also give true change nothing.
     */
    private fun setHeaderShown(value: Boolean) {
        if (isHeaderShown != value) {
            changeToolbarTransparency(if (value) 1f else 0f)
            isHeaderShown = value
        }
    }

    override fun attachToolbarToActivity(activity: BaseActivity, header: String?) {
        val toolbar = toolbarBinding?.toolbar

        // A transition toolbar fades from transparent to the branding color while scrolling
        val toolbarStart = ContextCompat.getColor(AppModule.context, R.color.transparent)
        // Uses the branding's light primary color, and falls back to midnight_blue when any part
        // of that chain is null.
        val toolbarEnd = branding?.colors?.primary?.light?.let { Color.parseColor(it) }
            ?: ContextCompat.getColor(AppModule.context, R.color.midnight_blue)
        val colorStartDrawable = ColorDrawable(toolbarStart)
        val colorEndDrawable = ColorDrawable(toolbarEnd)
        val colorArray = arrayOf<Drawable>(colorStartDrawable, colorEndDrawable)

        // Only transition mode gets a TransitionDrawable that changeToolbarTransparency can
        // reverse; otherwise the background is the solid end color.
        toolbarContainer?.background = if (isTransitionToolbar) TransitionDrawable(colorArray) else colorEndDrawable
        toolbarTitle = toolbarBinding?.title

        toolbarLogo = toolbarBinding?.logo

        BrandingHeaderBinder().bindAndReturnHeaderDescription(
            toolbarTitle,
            header,
            toolbarLogo,
            branding,
            isLogoClickable = false,
        )

        activity.setSupportActionBar(toolbar)
        activity.actionBarHelper.onCreate()
        activity.supportActionBar?.setHomeAsUpIndicator(R.drawable.btn_back_light)
        // In transition mode the title and logo start hidden and fade in through
        // changeToolbarTransparency.
        if (isTransitionToolbar) {
            toolbarTitle?.alpha = 0f
            toolbarLogo?.alpha = 0f
        }
    }

    private fun setScrollListenerForHeader() {
        recyclerview?.run {
            addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerview: RecyclerView, dx: Int, dy: Int) {
                        if (isTransitionToolbar) {
                            setHeaderShown(recyclerViewScroll > scrollThreshold)
                        }
                    }
                },
            )
        }
    }

    override fun refreshContent() {
        super.refreshContent()
        val context = requireActivity()
        // Each failed check shows its own error layout and returns before any request is made.
        if (!connectivityHelper.isConnected(context)) {
            showNetworkErrorLayout()
            return
        } else if (!WebViewUtils.isPackageInstalled()) {
            showWebViewErrorLayout()
            return
        }
        hideErrorLayout()
        setRefreshingState(true)
        // Saves the scroll position before the list is replaced by new data.
        if (view != null && recyclerview?.layoutManager != null) {
            lastLayoutManagerState = recyclerview?.layoutManager?.onSaveInstanceState()
        }
        val sub =
            apiManager.loadFront(arguments?.getString(QUERY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ReportErrorObserver("FrontFragment:refreshContent", {
                        // Ignores a response that arrives after the view binding is gone.
                        if (binding == null) return@ReportErrorObserver

                        // Existing content with no new data only stops the spinner; any other
                        // result, including other errors or a first load, goes to loadFront.
                        if (it?.error is NoNewDataException && binding?.recyclerview?.adapter != null) {
                            setRefreshingState(false)
                        } else {
                            loadFront(it)
                        }
                    }),
                )
        // Ties the subscription to the fragment's pause or state save.
        untilPauseOrSaveInstance(sub)
    }

    override fun loadFront(data: ModelStore.ResponseData<FrontResponse>?) {
        super.loadFront(data)
        data?.run {
            this.response?.run {
                // The header comes from the first SectionModule anywhere in the list, while
                // transition mode depends only on the first item.
                val header = (this.data?.find { it is SectionModule } as? SectionModule)?.header
                isTransitionToolbar = this.data?.firstOrNull() is SectionModule
                // Without transition mode, the header is forced to shown so the title or logo
                // becomes fully opaque.
                setHeaderShown(!isTransitionToolbar)
                refresher?.run {
                    val swipeViewOffset = progressViewEndOffset
                    // Multiplying by 0 or 1 adds the action bar height to the spinner's end offset
                    // only when the toolbar is solid; in transition mode the offset stays as it
                    // was.
                    val actionBarSize = this@FrontFragment.resources.getDimension(R.dimen.actionBarHeight) * if (isTransitionToolbar) 0 else 1
                    setProgressViewOffset(false, 0, swipeViewOffset + actionBarSize.toInt())
                }
                attachToolbarToActivity(activity as BaseActivity, header?.uppercase(Locale.US))
            }
        }
    }

    /**
     * Built from the toolbar container's current height, or 0 if the container is absent.
     */
    override val itemDecoration: FrontItemDecoration get() = FrontItemDecoration(toolbarContainer?.height ?: 0)

    /**
     * The background reverses over 300 ms only when it is a TransitionDrawable; the title is
     * animated when visible, otherwise the logo.
     */
    private fun changeToolbarTransparency(alpha: Float) {
        val back = toolbarContainer?.background as? TransitionDrawable
        back?.reverseTransition(300)
        if (toolbarTitle?.visibility == View.VISIBLE) {
            toolbarTitle?.animate()?.alpha(alpha)
        } else {
            toolbarLogo?.animate()?.alpha(alpha)
        }
    }

    override fun getSectionModuleLayoutType(
        hasImage: Boolean,
        isFirst: Boolean,
        emptyHeader: Boolean,
    ): Int {
        // A first module without an image uses the plain front layout; every other case is left to
        // the base class.
        return if (isFirst && !hasImage) R.layout.tile_section_module_first_front_plain
        else super.getSectionModuleLayoutType(hasImage, isFirst, emptyHeader)
    }

    /**
     * The first module gets an extended margin on screens with a display cutout and a regular
     * margin otherwise; later modules get none.
     */
    override fun getSectionModuleMarginType(isFirst: Boolean): SectionModuleMarginType {
        return if (isFirst && this.hasDisplayCutout()) {
            SectionModuleMarginType.EXTENDED
        } else if (isFirst) {
            SectionModuleMarginType.REGULAR
        } else {
            SectionModuleMarginType.NONE
        }
    }
}
