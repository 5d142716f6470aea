/*
 * Binds the tile playmaker module, a ConstraintLayout-rooted tile in which only the eyebrow view,
 * item icon and related content container are required. The other lookups accept absence and leave
 * their fields, including the nested text binding, null, so callers must check those before use.
 * bind runs every lookup in a fixed order and throws a NullPointerException only when a required
 * child is missing.
 */
package com.cylara.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.image.NBCImageView;
import com.cylara.views.EyebrowView;
import com.cylara.views.RelatedContentContainer;

public final class TilePlaymakerModuleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EyebrowView eyebrowView;

  /**
   * This field and the other nullable ones come from lookups in bind that never break out; each is
   * null when its id is not found under the root.
   */
  @Nullable
  public final Guideline gradientGuideline;

  @Nullable
  public final Guideline guideline;

  @Nullable
  public final AppCompatTextView heroHeadlineTextView;

  @Nullable
  public final FrameLayout imagery;

  @Nullable
  public final AppCompatTextView itemLabel;

  @NonNull
  public final NBCImageView itemviewIcon;

  @NonNull
  public final RelatedContentContainer relatedContentContainer;

  /**
   * Null when there is no text child; otherwise it is a TileHeroTextBinding, whose own bind
   * required a headline and a label.
   */
  @Nullable
  public final TileHeroTextBinding text;

  private TilePlaymakerModuleBinding(@NonNull ConstraintLayout rootView,
      @NonNull EyebrowView eyebrowView, @Nullable Guideline gradientGuideline,
      @Nullable Guideline guideline, @Nullable AppCompatTextView heroHeadlineTextView,
      @Nullable FrameLayout imagery, @Nullable AppCompatTextView itemLabel,
      @NonNull NBCImageView itemviewIcon, @NonNull RelatedContentContainer relatedContentContainer,
      @Nullable TileHeroTextBinding text) {
    this.rootView = rootView;
    this.eyebrowView = eyebrowView;
    this.gradientGuideline = gradientGuideline;
    this.guideline = guideline;
    this.heroHeadlineTextView = heroHeadlineTextView;
    this.imagery = imagery;
    this.itemLabel = itemLabel;
    this.itemviewIcon = itemviewIcon;
    this.relatedContentContainer = relatedContentContainer;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TilePlaymakerModuleBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.eyebrow_view;
      EyebrowView eyebrowView = ViewBindings.findChildViewById(rootView, id);
      if (eyebrowView == null) {
        break missingId;
      }

      // The optional lookups still overwrite id, but they never break out, and id is reassigned to
      // itemview_icon before the next possible failure. So a root lacking both gradient_guideline
      // and itemview_icon reports itemview_icon.
      id = R.id.gradient_guideline;
      Guideline gradientGuideline = ViewBindings.findChildViewById(rootView, id);

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);

      id = R.id.hero_headline_text_view;
      AppCompatTextView heroHeadlineTextView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.imagery;
      FrameLayout imagery = ViewBindings.findChildViewById(rootView, id);

      id = R.id.item_label;
      AppCompatTextView itemLabel = ViewBindings.findChildViewById(rootView, id);

      id = R.id.itemview_icon;
      NBCImageView itemviewIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemviewIcon == null) {
        break missingId;
      }

      id = R.id.related_content_container;
      RelatedContentContainer relatedContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (relatedContentContainer == null) {
        break missingId;
      }

      id = R.id.text;
      View text = ViewBindings.findChildViewById(rootView, id);
      // A present text child must hold hero_headline_text_view and item_label, or
      // TileHeroTextBinding.bind throws naming that inner id. An absent one just leaves
      // binding_text null.
      TileHeroTextBinding binding_text = text == null ? null : TileHeroTextBinding.bind(text);

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new TilePlaymakerModuleBinding((ConstraintLayout) rootView, eyebrowView,
          gradientGuideline, guideline, heroHeadlineTextView, imagery, itemLabel, itemviewIcon,
          relatedContentContainer, binding_text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
