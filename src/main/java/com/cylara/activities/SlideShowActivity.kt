/*
 * Shows a slideshow that arrives as a JSON string extra. The slideshow is parsed into one optional
 * title page and one page per image, and these go to a ViewPager with a fading page transformer
 * and a progress label. Tapping an image calls hide or show. Those change the pages that are
 * already attached and tell the adapter, so pages built later match. The expand button changes the
 * constraints of the current page's header with an animated transition. Page tracking and
 * slideshow start are sent in onResume, and swipe direction and completion are sent each time a
 * page is selected.
 */
package com.cylara.activities

import android.os.Bundle
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager.widget.ViewPager
import com.cylara.R
import com.cylara.adapters.SlideShowAdapter
import com.cylara.adapters.component.ClickActionComponent
import com.cylara.adapters.component.ComponentItem
import com.cylara.adapters.component.ImageComponent
import com.cylara.adapters.component.TextComponent
import com.cylara.adapters.core.BasicPagerCollector
import com.cylara.analytics.AnalyticsAction
import com.cylara.databinding.ActivitySlideshowBinding
import com.cylara.databinding.SlideshowItemBinding
import com.cylara.injection.AppModule
import com.cylara.model.structures.Slideshow
import com.cylara.model.structures.getImageUrl
import com.cylara.utils.ActivityStarter
import com.cylara.utils.DateUtils
import com.cylara.utils.applyStatusBarInsetPadding
import java.text.SimpleDateFormat

class SlideShowActivity : BaseActivity() {
    /**
     * Null until setupSlideshow parses the extra. The share button and onResume tracking do
     * nothing while it is null.
     */
    private var slideShowContent: Slideshow? = null
    private lateinit var binding: ActivitySlideshowBinding
    /**
     * Starts false and is flipped only by toggleDescriptionExpanded. changeChildViewVisibility
     * reads it to pick the image alpha.
     */
    private var isExpanded: Boolean = false
    /**
     * Alpha of the image while the text overlay is shown and the description is collapsed.
     */
    private val IMAGE_DIMMED_ALPHA = 0.3f
    /**
     * Matches whether the toolbar and page text are visible. It is passed to the adapter at
     * construction and kept in step by hide and show.
     */
    private var isTextOverlayShown: Boolean = true
    /**
     * The pattern begins with a space, so formatted dates carry a leading blank. The locale comes
     * from DateUtils.
     */
    private var dateFormat = SimpleDateFormat(" MMM d, yyyy", DateUtils.SPANISH_LOCALE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setupSlideshow reads binding, so the setContentView override must already have run
        // before this call.
        setupSlideshow()
    }

    override fun setContentView() {
        binding = ActivitySlideshowBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        actionBarHelper.onCreate()
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back_light)
        applyStatusBarInsetPadding(binding.toolbarContainer)
        binding.share.setOnClickListener {
            slideShowContent?.let {
                ActivityStarter.showSystemShareDialog(
                    this,
                    it.headline,
                    it.url,
                    AnalyticsAction.GALLERY_SHARE,
                    it.tracking?.adobe
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Track
        slideShowContent?.let { slideshow ->
            eventTracker.trackPage(
                slideshow.tracking?.mparticle,
                slideshow.tracking?.adobe,
                slideshow.tracking?.nielsen
            )
            // Sends the current pager index, which is 0 on the first resume after setup.
            eventTracker.trackSlideshowAction(
                AnalyticsAction.SLIDESHOW_START,
                slideshow.headline,
                binding.slideshowViewPager.currentItem
            )
        }
    }

    private fun setupSlideshow() {
        val slideshowJsonString = intent.getStringExtra("slideshow")
        val slideshow = AppModule.objectMapper.readValue(slideshowJsonString, Slideshow::class.java)
        slideShowContent = slideshow
        val items = ArrayList<ComponentItem>()

        // The title page is added only when headline is non-null. The same test sets
        // paginationOffset below, so the two must change together. Its arrow advances the pager by
        // one page with a smooth scroll.
        slideshow.headline?.let {
            items.add(
                ComponentItem(
                    id = (slideshow.id?.hashCode() ?: 0).toLong(),
                    0L,
                    viewType = R.layout.slideshow_title,
                    components = listOf(
                        TextComponent(
                            text = slideshow.published?.let { dateFormat.format(it) },
                            hideIfEmpty = false,
                            viewId = R.id.slideshow_published
                        ),
                        TextComponent(
                            text = slideshow.label,
                            hideIfEmpty = false,
                            viewId = R.id.slideshow_label
                        ),
                        TextComponent(
                            text = slideshow.headline,
                            hideIfEmpty = false,
                            viewId = R.id.slideshow_headline
                        ),
                        TextComponent(
                            text = slideshow.summary,
                            hideIfEmpty = false,
                            viewId = R.id.slideshow_summary
                        ),
                        ImageComponent(
                            imageUrl = slideshow.getImageUrl(useTease1x1 = false),
                            placeholder = R.color.img_placeholder,
                            fallback = R.color.img_fallback
                        ),
                        ClickActionComponent(
                            viewId = R.id.arrow,
                            click = {
                                binding.slideshowViewPager.setCurrentItem(binding.slideshowViewPager.currentItem + 1, true)
                            }
                        )
                    )
                )
            )
        }

        // The adapter, page transformer, listener and progress text are set up only inside this
        // block. When images is null, nothing is attached to the pager, not even the title page.
        slideshow.images?.let { imageContent ->
            for (image in imageContent) {
                items.add(
                    ComponentItem(
                        id = (image.id?.hashCode() ?: 0).toLong(),
                        0L,
                        viewType = R.layout.slideshow_item,
                        components = listOf(
                            ImageComponent(
                                imageUrl = image.imageURL?.aims ?: image.url,
                                placeholder = R.color.img_placeholder,
                                fallback = R.color.img_fallback,
                                viewId = R.id.slideshow_image_view,
                                usePhotoView = true,
                                photoViewClick = {
                                    if (isTextOverlayShown)
                                        hide()
                                    else
                                        show()
                                }
                            ),
                            TextComponent(
                                text = image.headline,
                                hideIfEmpty = false,
                                viewId = R.id.slideshow_title
                            ),
                            TextComponent(
                                text = image.author.orEmpty() + (if (!image.author.isNullOrEmpty() && !image.copyright.isNullOrEmpty()) " / " else "") + image.copyright.orEmpty(),
                                hideIfEmpty = false,
                                viewId = R.id.slideshow_author_copyright
                            ),
                            TextComponent(
                                text = image.caption,
                                hideIfEmpty = false,
                                viewId = R.id.slideshow_image_caption
                            ),
                            ClickActionComponent(viewId = R.id.expand_button, click = {
                                toggleDescriptionExpanded()
                            })
                        )
                    )
                )
            }

            val pagerCollector = BasicPagerCollector(items)
            // The title page, when present, is not counted in the progress text
            val paginationOffset =
                if (slideshow.headline == null) 0 else 1
            // Initial label for index 0. With a title page the offset is 1, and 0 < 1 gives an
            // empty string.
            binding.slideshowProgress.text =
                getSlideshowProgress(paginationOffset, 0, pagerCollector.getItemCount())
            binding.slideshowViewPager.apply {
                adapter = SlideShowAdapter(pagerCollector, isTextOverlayShown)
                // Fades pages by their distance from the resting position, so position -0.5 or 0.5
                // gives alpha 0.5.
                setPageTransformer(false) { page, position ->
                    page.alpha = when {
                        position < 0 -> 1 + position // ease out
                        position > 0 -> 1 - position // ease out
                        else -> 1f // at rest
                    }
                }
                addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                    // Starts at 0. This matches the pager's initial item, so the first real move
                    // to page 1 counts as a right swipe.
                    private var lastPosition: Int = 0
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        binding.slideshowProgress.text =
                            getSlideshowProgress(
                                paginationOffset,
                                position,
                                pagerCollector.getItemCount()
                            )
                        // A higher index than before counts as a right swipe. Any other case,
                        // including reselecting the same index, falls into the left branch.
                        if (lastPosition < position) {
                            eventTracker.trackSlideshowAction(
                                AnalyticsAction.SLIDESHOW_SWIPE_RIGHT,
                                slideshow.headline,
                                position
                            )
                        } else {
                            eventTracker.trackSlideshowAction(
                                AnalyticsAction.SLIDESHOW_SWIPE_LEFT,
                                slideshow.headline,
                                position
                            )
                        }
                        // Fires each time the last page is selected, including when the user
                        // returns to it after leaving.
                        if (position == adapter!!.count - 1)
                            eventTracker.trackSlideshowAction(
                                AnalyticsAction.SLIDESHOW_COMPLETE,
                                slideshow.headline,
                                binding.slideshowViewPager.currentItem
                            )

                        lastPosition = position
                    }
                })
            }
        }
    }

    private fun toggleDescriptionExpanded() {
        // Finds the visible page by a tag equal to currentItem. This needs the page root to carry
        // its position as its tag, or the lookup finds nothing to bind.
        val slideshowItemLayoutBinding =
            SlideshowItemBinding.bind(
                binding.slideshowViewPager.findViewWithTag(
                    binding.slideshowViewPager.currentItem
                )
            )
        // Copies the page's current constraints so that only the header's vertical anchors are
        // changed.
        val constraints = ConstraintSet()
        constraints.clone(slideshowItemLayoutBinding.root)

        // Collapses: the header's top is pinned below the central guideline, the image is dimmed
        // again, the button turns to 180 degrees and the gradient is removed.
        if (isExpanded) {
            constraints.clear(R.id.slideshow_header, ConstraintSet.BOTTOM)
            constraints.connect(
                R.id.slideshow_header, ConstraintSet.TOP,
                R.id.central_horizontal_guideline, ConstraintSet.BOTTOM, 0
            )
            slideshowItemLayoutBinding.slideshowImageView.animate().alpha(IMAGE_DIMMED_ALPHA)
                .start()
            slideshowItemLayoutBinding.expandButton.animate().rotation(180f).start()
            slideshowItemLayoutBinding.slideshowHeader.background = null
            isExpanded = false
        } else {
            // Expands: the header's bottom is pinned to the page root's bottom, the image goes to
            // full alpha, the button returns to 0 degrees and a gradient backs the text.
            constraints.clear(R.id.slideshow_header, ConstraintSet.TOP)
            constraints.connect(
                R.id.slideshow_header, ConstraintSet.BOTTOM,
                slideshowItemLayoutBinding.root.id, ConstraintSet.BOTTOM, 0
            )
            slideshowItemLayoutBinding.slideshowImageView.animate().alpha(1f).start()
            slideshowItemLayoutBinding.expandButton.animate().rotation(0f).start()
            slideshowItemLayoutBinding.slideshowHeader.background =
                resources.getDrawable(R.drawable.tile_gradient, theme)
            isExpanded = true
        }
        val transition = AutoTransition()
        transition.duration = 200
        transition.interpolator = AccelerateDecelerateInterpolator()
        // The transition must start before applyTo so the constraint change animates over 200 ms.
        // Called after applyTo, the header would jump.
        TransitionManager.beginDelayedTransition(slideshowItemLayoutBinding.root, transition)
        constraints.applyTo(slideshowItemLayoutBinding.root)
    }

    fun getSlideshowProgress(
        paginationOffset: Int,
        currentIndex: Int,
        total: Int
    ): String {
        // Pages before the offset get no label. With offset 1 and total 5, index 3 passes 3 and 4
        // to the format string, and index 0 gives "". Without a title page, index 0 passes 1 and
        // 5.
        return if (currentIndex < paginationOffset) ""
        else getString(
            R.string.slideshow_progress, currentIndex - paginationOffset + 1,
            total - paginationOffset
        )
    }

    fun hide() {
        // Gone rather than invisible, so the toolbar container gives up its space while the
        // overlay is hidden.
        binding.toolbarContainer.visibility = View.GONE
        isTextOverlayShown = false
        changeChildViewVisibility(false)
        val adapter = binding.slideshowViewPager.adapter
        if (adapter is SlideShowAdapter) {
            // Only the attached pages were changed directly. Telling the adapter lets pages it
            // creates later follow the same state.
            adapter.setShowText(isTextOverlayShown)
        }
    }

    fun show() {
        // Reverses hide in the same order: toolbar, attached pages, then the adapter's flag for
        // later pages.
        binding.toolbarContainer.visibility = View.VISIBLE
        isTextOverlayShown = true
        changeChildViewVisibility(true)
        val adapter = binding.slideshowViewPager.adapter
        if (adapter is SlideShowAdapter) {
            adapter.setShowText(isTextOverlayShown)
        }
    }

    private fun changeChildViewVisibility(visible: Boolean) {
        // Walks only the pager's current children, that is the attached pages. Each child is cast
        // to ViewGroup, and only its direct children are changed.
        for (i in 0 until binding.slideshowViewPager.childCount) {
            val view = binding.slideshowViewPager.getChildAt(i)
            val group = view as ViewGroup
            for (childIndex in 0 until group.childCount) {
                group.getChildAt(childIndex).run {
                    if (id == R.id.slideshow_image_view) {
                        // The image stays in view and only its alpha changes. It is dimmed when
                        // the overlay is shown and the description is collapsed, and fully opaque
                        // otherwise. Every other direct child is shown or removed from layout.
                        alpha = if (visible && !isExpanded) IMAGE_DIMMED_ALPHA else 1f
                    } else {
                        visibility = if (visible) View.VISIBLE else View.GONE
                    }
                }
            }
        }
    }

    class SlideshowShownEvent(val slideshowId: String)

    companion object
}
