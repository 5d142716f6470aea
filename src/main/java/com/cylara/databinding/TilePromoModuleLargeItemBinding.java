/*
 * Binds the tile_promo_module_large_item layout to five typed children: eyebrow, gradient space,
 * label, headline and promo image. inflate creates the layout and passes its root to bind. bind
 * looks the children up by id in order, and a single absent child makes it throw with that child's
 * name, so a returned holder has every field set.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.image.NBCImageView;
import com.cylara.views.EyebrowView;

public final class TilePromoModuleLargeItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EyebrowView eyebrowView;

  /**
   * A Space draws nothing, but it is still required, so a layout without gradient_space cannot be
   * bound.
   */
  @NonNull
  public final Space gradientSpace;

  @NonNull
  public final AppCompatTextView labelPromoTextView;

  @NonNull
  public final AppCompatTextView promoHeadlineTextView;

  @NonNull
  public final NBCImageView teasePromoImageView;

  private TilePromoModuleLargeItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull EyebrowView eyebrowView, @NonNull Space gradientSpace,
      @NonNull AppCompatTextView labelPromoTextView,
      @NonNull AppCompatTextView promoHeadlineTextView,
      @NonNull NBCImageView teasePromoImageView) {
    this.rootView = rootView;
    this.eyebrowView = eyebrowView;
    this.gradientSpace = gradientSpace;
    this.labelPromoTextView = labelPromoTextView;
    this.promoHeadlineTextView = promoHeadlineTextView;
    this.teasePromoImageView = teasePromoImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TilePromoModuleLargeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only. Deferring attachment keeps the returned view equal to
    // the item root.
    View root = inflater.inflate(R.layout.tile_promo_module_large_item, parent, false);
    if (attachToParent) {
      // Attaching requires a non-null parent, even though parent is annotated Nullable.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TilePromoModuleLargeItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // id records the current lookup before each search, so a break reports the exact child that
    // failed. For example, with the eyebrow found but gradient_space absent, the message names
    // gradient_space.
    missingId: {
      id = R.id.eyebrow_view;
      EyebrowView eyebrowView = ViewBindings.findChildViewById(rootView, id);
      if (eyebrowView == null) {
        break missingId;
      }

      id = R.id.gradient_space;
      Space gradientSpace = ViewBindings.findChildViewById(rootView, id);
      if (gradientSpace == null) {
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

      id = R.id.tease_promo_image_view;
      NBCImageView teasePromoImageView = ViewBindings.findChildViewById(rootView, id);
      if (teasePromoImageView == null) {
        break missingId;
      }

      // All five lookups succeeded by this point. The cast requires the root to be a
      // ConstraintLayout.
      return new TilePromoModuleLargeItemBinding((ConstraintLayout) rootView, eyebrowView,
          gradientSpace, labelPromoTextView, promoHeadlineTextView, teasePromoImageView);
    }
    // Runs only on the break path and resolves the failing id to its resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
