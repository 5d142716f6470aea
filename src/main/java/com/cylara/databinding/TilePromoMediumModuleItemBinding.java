/*
 * Binds the tile_promo_medium_module_item layout to six typed child views, ranging from the
 * eyebrow to the promo image. inflate creates the layout and calls bind on the root. bind resolves
 * the children by id in declaration order and throws, naming the first one absent, if any lookup
 * returns null. The resulting holder is immutable, and getRoot returns the same root
 * ConstraintLayout that bind received.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.image.NBCImageView;
import com.cylara.views.EyebrowView;

public final class TilePromoMediumModuleItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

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

  @NonNull
  public final NBCImageView teasePromoImageView;

  private TilePromoMediumModuleItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull EyebrowView eyebrowView, @NonNull AppCompatTextView labelPromoTextView,
      @NonNull AppCompatTextView promoHeadlineTextView,
      @NonNull AppCompatTextView publisherPromoTextView,
      @NonNull AppCompatTextView summaryTextView, @NonNull NBCImageView teasePromoImageView) {
    this.rootView = rootView;
    this.eyebrowView = eyebrowView;
    this.labelPromoTextView = labelPromoTextView;
    this.promoHeadlineTextView = promoHeadlineTextView;
    this.publisherPromoTextView = publisherPromoTextView;
    this.summaryTextView = summaryTextView;
    this.teasePromoImageView = teasePromoImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TilePromoMediumModuleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attachment is handled separately below so that
    // the inflated view itself reaches bind.
    View root = inflater.inflate(R.layout.tile_promo_medium_module_item, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, despite the Nullable
      // annotation.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TilePromoMediumModuleItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Lookups run from eyebrow_view to tease_promo_image_view. If, say, the eyebrow and label are
    // found but promo_headline_text_view is not, id holds promo_headline_text_view when the block
    // is left, and the later children are never searched.
    missingId: {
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

      id = R.id.tease_promo_image_view;
      NBCImageView teasePromoImageView = ViewBindings.findChildViewById(rootView, id);
      if (teasePromoImageView == null) {
        break missingId;
      }

      // Every child is known to be non-null here. The root must be a ConstraintLayout for the cast
      // to succeed.
      return new TilePromoMediumModuleItemBinding((ConstraintLayout) rootView, eyebrowView,
          labelPromoTextView, promoHeadlineTextView, publisherPromoTextView, summaryTextView,
          teasePromoImageView);
    }
    // Converts the failing id to its resource name for the exception. This runs only after a
    // break, since the success path returns inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
