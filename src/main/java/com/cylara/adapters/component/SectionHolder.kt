/*
 * Binds one section module to one of four tile layouts chosen by the layout id, filling a header,
 * description, "more" button, a grid of sub-items, and for some layouts a tease image or a
 * coloured background. bind picks the generated view binding for the layout and, for the
 * image-header and plain variants, first sets the header's top margin. It then runs bindTile,
 * which always applies the same fixed sequence of steps, and each step skips any view passed as
 * null. Logo and header text are bound by BrandingHeaderBinder, and the description it returns is
 * folded into the tile's accessibility text. The sub-item grid uses a span lookup that only varies
 * widths on large layouts.
 */
package com.cylara.adapters.component

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.adapters.decoration.SectionPhoneItemDecoration
import com.cylara.adapters.decoration.SectionTabletItemDecoration
import com.cylara.databinding.TileSectionModuleBinding
import com.cylara.databinding.TileSectionModuleDecoratedHeaderBinding
import com.cylara.databinding.TileSectionModuleFirstFrontPlainBinding
import com.cylara.databinding.TileSectionModuleImageHeaderBinding
import com.cylara.fragments.BaseFrontFragment
import com.cylara.image.NBCImageView
import com.cylara.injection.AppModule
import com.cylara.model.modules.SectionModule
import com.cylara.model.structures.BrandingData
import com.cylara.views.setGone

/**
 * The item id passed up is module.id's hash widened to Long, or 0 when the id is null, so every
 * module without an id reports the same id 0.
 */
class SectionHolder(
    private val module: SectionModule,
    private val marginType: BaseFrontFragment.SectionModuleMarginType,
    private val viewId: Int,
    private val pageBranding: BrandingData?,
    private val isHeaderClickable: Boolean
) : ComponentItem(
    module.id?.hashCode()?.toLong() ?: 0L,
    0L,
    viewId
), ComponentBinding {
    private val headerBinder: BrandingHeaderBinder = BrandingHeaderBinder()
    /**
     * Read once at construction from the application context's resources, not from the context of
     * the view later bound.
     */
    private val isLargeLayout = AppModule.context.resources.getBoolean(R.bool.isLargeLayout)

    override fun bind(view: View) {
        // Any viewId other than the three named layouts falls to the else branch and is bound as
        // the first-front plain layout.
        when (viewId) {
            R.layout.tile_section_module -> {
                val viewBinding = TileSectionModuleBinding.bind(view)

                bindTile(
                    view = viewBinding.root,
                    subitemsView = viewBinding.subitemsRecyclerView,
                    moreButtonView = viewBinding.moreButtonTextView
                )
            }

            R.layout.tile_section_module_decorated_header -> {
                val viewBinding = TileSectionModuleDecoratedHeaderBinding.bind(view)

                bindTile(
                    view = viewBinding.root,
                    subitemsView = viewBinding.sectionLayout.subitemsRecyclerView,
                    moreButtonView = viewBinding.sectionLayout.moreButtonTextView,
                    primaryLineView = viewBinding.header.decoration.primaryLine,
                    logoView = viewBinding.header.logoImageView,
                    usePositiveLogo = true,
                    titleView = viewBinding.header.titleTextView,
                    descriptionView = viewBinding.header.descriptionTextView
                )
            }

            R.layout.tile_section_module_image_header -> {
                val viewBinding = TileSectionModuleImageHeaderBinding.bind(view)
                adjustTopMargin(viewBinding.header.root)

                bindTile(
                    view = viewBinding.root,
                    subitemsView = viewBinding.sectionLayout.subitemsRecyclerView,
                    moreButtonView = viewBinding.sectionLayout.moreButtonTextView,
                    logoView = viewBinding.header.logoImageView,
                    usePositiveLogo = false,
                    titleView = viewBinding.header.titleTextView,
                    descriptionView = viewBinding.header.descriptionTextView,
                    teaseView = viewBinding.teaseImageView
                )
            }

            else -> {
                val viewBinding = TileSectionModuleFirstFrontPlainBinding.bind(view)
                adjustTopMargin(viewBinding.header.root)

                bindTile(
                    view = viewBinding.root,
                    subitemsView = viewBinding.sectionLayout.subitemsRecyclerView,
                    moreButtonView = viewBinding.sectionLayout.moreButtonTextView,
                    logoView = viewBinding.header.logoImageView,
                    usePositiveLogo = false,
                    titleView = viewBinding.header.titleTextView,
                    descriptionView = viewBinding.header.descriptionTextView,
                    backgroundView = viewBinding.backgroundView
                )
            }
        }
    }

    /**
     * Resolves the margin from the enum: EXTENDED and REGULAR read their dimensions, truncated by
     * toInt, and any other value gives 0. The cast needs the header's layout params to support
     * margins. Left, right and bottom margins are overwritten with 0.
     */
    private fun adjustTopMargin(view: View) {
        val topMargin = when (marginType) {
            BaseFrontFragment.SectionModuleMarginType.EXTENDED -> view.context.resources.getDimension(
                R.dimen.section_front_margin_top_extended
            ).toInt()
            BaseFrontFragment.SectionModuleMarginType.REGULAR -> view.context.resources.getDimension(
                R.dimen.section_front_margin_top
            ).toInt()
            else -> 0
        }

        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(0, topMargin, 0, 0)
        // Assigning the params back makes the view request a new layout so the changed margin
        // takes effect.
        view.layoutParams = params
    }

    private fun bindTile(
        view: View,
        subitemsView: RecyclerView,
        moreButtonView: TextView,
        primaryLineView: View? = null,
        logoView: NBCImageView? = null,
        usePositiveLogo: Boolean = true,
        titleView: TextView? = null,
        descriptionView: TextView? = null,
        teaseView: NBCImageView? = null,
        backgroundView: View? = null
    ) {
        setHeader(view, titleView, logoView, usePositiveLogo, primaryLineView)
        setDescription(descriptionView)
        setMoreButton(moreButtonView)
        setClickListeners(moreButtonView, titleView)
        setSubitems(view, subitemsView)
        setTeaseImage(teaseView)
        setBackground(backgroundView)
    }

    /**
     * One listener is shared by title and button. It posts a RouteFrontEvent with the module id at
     * click time, and does nothing when the id is null, empty or exactly "/".
     */
    private fun setClickListeners(moreButtonView: TextView, titleView: TextView?) {
        val clickListener = View.OnClickListener {
            module.id?.let {
                if (it.isNotEmpty() && it != "/") {
                    AppModule.eventBus.post(
                        MainActivity.RouteFrontEvent(it)
                    )
                }
            }
        }

        // The title gets a listener only when the header is marked clickable. The more button gets
        // one in every case.
        if (isHeaderClickable) {
            titleView?.setOnClickListener(clickListener)
        }

        moreButtonView.setOnClickListener(clickListener)
    }

    private fun setMoreButton(view: TextView) {
        // Visible only when showMore is exactly true; both null and false hide it.
        view.setGone(module.showMore != true)

        // This block runs for any non-null showMore, including false, so a hidden button still
        // gets its text and description. With header "Sports" the description reads "MORE, button
        // for " plus the section label, a space, then "Sports".
        module.showMore?.let {
            view.text = module.moreButtonText ?: "MORE"
            view.contentDescription = buildString {
                append(view.text)
                append(", button for ")
                append(
                    AppModule.context.resources.getString(R.string.accessibility_label_section)
                )
                // The header, when present, follows the label after a space.
                module.header?.takeIf { it.isNotEmpty() }?.let {
                    append(" ")
                    append(it)
                }
            }
        }
    }

    private fun setHeader(
        view: View,
        titleView: TextView?,
        logoView: NBCImageView?,
        usePositiveLogo: Boolean,
        primaryLineView: View?
    ) {
        // The title is hidden when the header is null or empty, before the header binder runs.
        titleView?.setGone(module.header.isNullOrEmpty())

        // This count includes null entries, whereas setSubitems drops them. With items [a, null,
        // b] the description reports 3 while the grid shows 2.
        val moduleListSize = module.items?.size ?: 0

        var headerDescription: String? = null

        // A header description comes back only when a logo view exists. The plain
        // tile_section_module layout passes none, so its formatted label gets an empty string.
        logoView?.let {
            headerDescription = headerBinder.bindAndReturnHeaderDescription(
                headerView = titleView,
                header = module.header,
                logoView = it,
                branding = module.brandingData,
                primaryLineView = primaryLineView,
                pageAccentColor = pageBranding?.colors?.accent?.light,
                usePositiveLogo = usePositiveLogo,
                isLogoClickable = isHeaderClickable
            )
        }

        // The section label and the formatted module label are joined with no separator between
        // them.
        view.contentDescription = buildString {
            append(AppModule.context.getString(R.string.accessibility_label_section))
            append(
                AppModule.context.getString(
                    R.string.accessibility_label_module,
                    headerDescription ?: "",
                    moduleListSize
                )
            )
        }
    }

    /**
     * The sub-header text is assigned even when it is null or empty and the view is hidden.
     */
    private fun setDescription(view: TextView?) {
        view?.apply {
            text = module.subHeader
            setGone(module.subHeader.isNullOrEmpty())
        }
    }

    private fun setBackground(view: View?) {
        if (view == null) return

        // Falls back to midnight_blue only when some link in the branding chain is null. A present
        // but unparseable string makes parseColor throw.
        val backgroundColor = pageBranding?.colors?.primary?.light?.let {
            Color.parseColor(it)
        } ?: ContextCompat.getColor(
            view.context,
            R.color.midnight_blue
        )

        view.background = ColorDrawable(backgroundColor)
    }

    /**
     * The image URL is taken from imageURL when it yields one, otherwise from tease. An empty
     * result is dropped, and then setImage is not called.
     */
    private fun setTeaseImage(view: NBCImageView?) {
        view?.apply {
            // First, set the image
            (module.imageURL?.getUrl() ?: module.tease)
            ?.takeIf { it.isNotEmpty() }
            ?.let { imageUrl ->
                setImage(
                    uri = imageUrl,
                    placeholder = R.drawable.front_header_gradient,
                    fallback = R.drawable.front_header_gradient
                )
            }

            // Then, set the foreground color to the overlay color or use the
            // default color.
            val overlayColor = pageBranding?.colors?.overlay?.light?.let {
                Color.parseColor(it)
            }

            // The alpha is set to 179 of 255, about 70% opacity, replacing the parsed colour's own
            // alpha. For example "#FF0000" becomes 0xB3FF0000. Without overlay branding, the
            // section_tease_fg resource is used as is.
            foreground = overlayColor?.let {
                ColorDrawable(
                    ColorUtils.setAlphaComponent(it, 179)
                )
            } ?: ColorDrawable(
                ContextCompat.getColor(
                    context,
                    R.color.section_tease_fg
                )
            )
        }
    }

    private fun setSubitems(view: View, subitemsView: RecyclerView) {
        // Hidden when items are null, empty or all null.
        subitemsView.setGone(module.items?.filterNotNull().isNullOrEmpty())

        // Null entries are dropped before the adapter is built. Visibility on the line above uses
        // the filtered list, and no adapter is built when nothing is left.
        module.items?.filterNotNull()?.takeIf { it.isNotEmpty() }?.let { contentItems ->
            // Create adapter and swap it to the RecyclerView
            val sectionAdapter = SectionAdapter(
                items = contentItems,
                hasModuleHeader = !module.header.isNullOrEmpty()
            )

            // Nested scrolling is turned off on the tile's root view, not on the inner
            // RecyclerView.
            ViewCompat.setNestedScrollingEnabled(view, false)

            // Passing false to swapAdapter leaves the current item views in place instead of
            // removing and recycling them first.
            subitemsView.swapAdapter(sectionAdapter, false)

            // Now control the span count to properly fill each section.
            val maxSpanCount = view.context.resources.run {
                getInteger(R.integer.section_grid_span_count)
            }

            // Counts items excluding a lede. Six items with a lede leave 5, so the list is odd.
            val isListOdd = (sectionAdapter.itemCount - if (sectionAdapter.hasLede) 1
            else 0) % 2 == 1

            // The cast requires the layout to have given the RecyclerView a GridLayoutManager.
            val gridLayoutManager = subitemsView.layoutManager as GridLayoutManager
            gridLayoutManager.spanCount = maxSpanCount
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Counts from the end, so the last item is 1 and the one before it is 2.
                    val sectionItemPosition = sectionAdapter.itemCount - position

                    // On phones every item spans the full width. On large layouts, with a span
                    // count of 6 and six items including a lede, position 0 spans 6. Positions 1
                    // and 2 span 3 each, and positions 3 to 5, the last three, span 2 each. With
                    // an even remainder every non-lede item spans half. Integer division fills a
                    // row exactly only when the span count divides by 2 and by 3.
                    val spanSize = when {
                        !isLargeLayout -> maxSpanCount

                        position == 0 && sectionAdapter.hasLede -> {
                            maxSpanCount
                        }

                        isListOdd -> {
                            when {
                                sectionItemPosition <= 3 -> {
                                    maxSpanCount/3
                                }

                                else -> {
                                    maxSpanCount/2
                                }
                            }

                        }

                        else -> maxSpanCount/2
                    }

                    return spanSize
                }
            }

            // Checking the count means repeated binds of the same RecyclerView don't stack
            // decorations and compound spacing. Any existing decoration, of whatever type, also
            // stops this one from being added.
            if (subitemsView.itemDecorationCount == 0) {
                subitemsView.addItemDecoration(
                    if (isLargeLayout) SectionTabletItemDecoration()
                    else SectionPhoneItemDecoration()
                )
            }
        }
    }
}
