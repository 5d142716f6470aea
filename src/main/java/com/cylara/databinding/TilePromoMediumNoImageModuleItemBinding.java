/*
 * Binds the tile_promo_medium_no_image_module_item layout, a promo tile without an image, to six
 * typed children, including a constraint Barrier. inflate creates the layout and passes the root
 * to bind. bind finds each child by id in order and throws naming the first absent one, so every
 * field of a returned holder is set. Fields never change after construction.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.views.EyebrowView;

public final class TilePromoMediumNoImageModuleItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Barrier is a ConstraintLayout helper rather than visible content, yet it is still a required
   * child: a layout without eyebrow_barrier makes bind throw.
   */
  @NonNull
  public final Barrier eyebrowBarrier;

  @NonNull
  public final EyebrowView eyebrowView;

  @NonNull
  public final AppCompatTextView labelPromoTextView;

  @NonNull
  public final AppCompatTextView promoHeadlineTextView;

  @NonNull
  public final AppCompatTextView publisherPromoTextView;

  @NonNull
  public final AppCompatTextView summaryTextView;

  private TilePromoMediumNoImageModuleItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier eyebrowBarrier, @NonNull EyebrowView eyebrowView,
      @NonNull AppCompatTextView labelPromoTextView,
      @NonNull AppCompatTextView promoHeadlineTextView,
      @NonNull AppCompatTextView publisherPromoTextView,
      @NonNull AppCompatTextView summaryTextView) {
    this.rootView = rootView;
    this.eyebrowBarrier = eyebrowBarrier;
    this.eyebrowView = eyebrowView;
    this.labelPromoTextView = labelPromoTextView;
    this.promoHeadlineTextView = promoHeadlineTextView;
    this.publisherPromoTextView = publisherPromoTextView;
    this.summaryTextView = summaryTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TilePromoMediumNoImageModuleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives correct layout params while returning
    // the item root for bind.
    View root = inflater.inflate(R.layout.tile_promo_medium_no_image_module_item, parent, false);
    if (attachToParent) {
      // Attachment needs a non-null parent, so a null parent is only valid together with
      // attachToParent false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TilePromoMediumNoImageModuleItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Each lookup first stores its id, so a break leaves id equal to the child that was not found.
    // If eyebrow_barrier itself is missing, no other child is searched.
    missingId: {
      // Checked first, so a layout lacking the barrier is reported under eyebrow_barrier even if
      // other children are also missing.
      id = R.id.eyebrow_barrier;
      Barrier eyebrowBarrier = ViewBindings.findChildViewById(rootView, id);
      if (eyebrowBarrier == null) {
        break missingId;
      }

      id = R.id.eyebrow_view;
      EyebrowView eyebrowView = ViewBindings.findChildViewById(rootView, id);
      if (eyebrowView == null) {
        break missingId;
      }

      id = R.id.label_promo_text_view;
      AppCompatTextView labelPromoTextView = ViewBindings.findChildViewById(rootView, id);
      if (labelPromoTextView == null) {
        break missingId;
      }

      id = R.id.promo_headline_text_view;
      AppCompatTextView promoHeadlineTextView = ViewBindings.findChildViewById(rootView, id);
      if (promoHeadlineTextView == null) {
        break missingId;
      }

      id = R.id.publisher_promo_text_view;
      AppCompatTextView publisherPromoTextView = ViewBindings.findChildViewById(rootView, id);
      if (publisherPromoTextView == null) {
        break missingId;
      }

      id = R.id.summary_text_view;
      AppCompatTextView summaryTextView = ViewBindings.findChildViewById(rootView, id);
      if (summaryTextView == null) {
        break missingId;
      }

      // Reached only when all six children were found. The cast requires the root view to be a
      // ConstraintLayout.
      return new TilePromoMediumNoImageModuleItemBinding((ConstraintLayout) rootView,
          eyebrowBarrier, eyebrowView, labelPromoTextView, promoHeadlineTextView,
          publisherPromoTextView, summaryTextView);
    }
    // The failing id is turned into its resource name so the exception message identifies the
    // missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
