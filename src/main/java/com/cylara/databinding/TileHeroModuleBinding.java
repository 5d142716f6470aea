/*
 * Binds a ConstraintLayout-rooted hero tile layout to its children. The eyebrow view, the
 * headline, label and publisher text views, a related-content container and a tease image are all
 * required; a barrier and two guidelines are optional. bind walks the IDs in a fixed order and
 * throws on the first required view it cannot find. Otherwise it builds the instance, whose public
 * final fields and getRoot callers use directly.
 */
package com.cylara.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.image.NBCImageView;
import com.cylara.views.EyebrowView;
import com.cylara.views.RelatedContentContainer;

public final class TileHeroModuleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nullable, like gradientGuideline and guideline: bind passes through whatever the lookup
   * returns, so callers check for null before use.
   */
  @Nullable
  public final Barrier barrier;

  @NonNull
  public final EyebrowView eyebrowView;

  @Nullable
  public final Guideline gradientGuideline;

  @Nullable
  public final Guideline guideline;

  @NonNull
  public final AppCompatTextView heroHeadlineTextView;

  @NonNull
  public final AppCompatTextView labelTextView;

  @NonNull
  public final AppCompatTextView publisherTextView;

  @NonNull
  public final RelatedContentContainer relatedContentContainer;

  @NonNull
  public final NBCImageView teaseImageView;

  private TileHeroModuleBinding(@NonNull ConstraintLayout rootView, @Nullable Barrier barrier,
      @NonNull EyebrowView eyebrowView, @Nullable Guideline gradientGuideline,
      @Nullable Guideline guideline, @NonNull AppCompatTextView heroHeadlineTextView,
      @NonNull AppCompatTextView labelTextView, @NonNull AppCompatTextView publisherTextView,
      @NonNull RelatedContentContainer relatedContentContainer,
      @NonNull NBCImageView teaseImageView) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.eyebrowView = eyebrowView;
    this.gradientGuideline = gradientGuideline;
    this.guideline = guideline;
    this.heroHeadlineTextView = heroHeadlineTextView;
    this.labelTextView = labelTextView;
    this.publisherTextView = publisherTextView;
    this.relatedContentContainer = relatedContentContainer;
    this.teaseImageView = teaseImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileHeroModuleBinding bind(@NonNull View rootView) {
    // Holds the ID of the required view being looked up; the optional lookups do not touch it, so
    // a break always reports a required view. For example, if barrier and eyebrow_view are both
    // absent, barrier is skipped silently and the message names eyebrow_view.
    int id;
    missingId: {
      // No null check here: the absence of these layout helpers is accepted and recorded as null.
      Barrier barrier = ViewBindings.findChildViewById(rootView, R.id.barrier);

      id = R.id.eyebrow_view;
      EyebrowView eyebrowView = ViewBindings.findChildViewById(rootView, id);
      if (eyebrowView == null) {
        break missingId;
      }

      // The guideline lookups pass their IDs directly, so id still holds R.id.eyebrow_view until
      // the next required lookup reassigns it.
      Guideline gradientGuideline = ViewBindings.findChildViewById(rootView, R.id.gradient_guideline);

      Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline);

      id = R.id.hero_headline_text_view;
      AppCompatTextView heroHeadlineTextView = ViewBindings.findChildViewById(rootView, id);
      if (heroHeadlineTextView == null) {
        break missingId;
      }

      // labelTextView is required here, unlike the optional label in TileContentItemBinding, so
      // its absence fails the bind.
      id = R.id.label_text_view;
      AppCompatTextView labelTextView = ViewBindings.findChildViewById(rootView, id);
      if (labelTextView == null) {
        break missingId;
      }

      id = R.id.publisher_text_view;
      AppCompatTextView publisherTextView = ViewBindings.findChildViewById(rootView, id);
      if (publisherTextView == null) {
        break missingId;
      }

      id = R.id.related_content_container;
      RelatedContentContainer relatedContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (relatedContentContainer == null) {
        break missingId;
      }

      id = R.id.tease_image_view;
      NBCImageView teaseImageView = ViewBindings.findChildViewById(rootView, id);
      if (teaseImageView == null) {
        break missingId;
      }

      // Reached only when all six required views were found. The cast throws ClassCastException
      // when the root is not a ConstraintLayout.
      return new TileHeroModuleBinding((ConstraintLayout) rootView, barrier, eyebrowView,
          gradientGuideline, guideline, heroHeadlineTextView, labelTextView, publisherTextView,
          relatedContentContainer, teaseImageView);
    }
    // getResourceName turns the integer id into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
