/*
 * Binds a ConstraintLayout-rooted hero tile layout that has no image view to six required
 * children: the eyebrow view, the headline, label, publisher and summary text views, and a
 * related-content container. bind finds each child by ID in a fixed order, throwing on the first
 * one missing. When all six are present it passes them to the private constructor, and callers use
 * the non-null public fields and getRoot.
 */
package com.cylara.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.views.EyebrowView;
import com.cylara.views.RelatedContentContainer;

public final class TileHeroModuleNoImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EyebrowView eyebrowView;

  @NonNull
  public final AppCompatTextView heroHeadlineTextView;

  @NonNull
  public final AppCompatTextView labelTextView;

  @NonNull
  public final AppCompatTextView publisherTextView;

  @NonNull
  public final RelatedContentContainer relatedContentContainer;

  @NonNull
  public final AppCompatTextView summaryTextView;

  /**
   * Private; bind is the only way to build an instance, and it supplies only views it has found.
   */
  private TileHeroModuleNoImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull EyebrowView eyebrowView, @NonNull AppCompatTextView heroHeadlineTextView,
      @NonNull AppCompatTextView labelTextView, @NonNull AppCompatTextView publisherTextView,
      @NonNull RelatedContentContainer relatedContentContainer,
      @NonNull AppCompatTextView summaryTextView) {
    this.rootView = rootView;
    this.eyebrowView = eyebrowView;
    this.heroHeadlineTextView = heroHeadlineTextView;
    this.labelTextView = labelTextView;
    this.publisherTextView = publisherTextView;
    this.relatedContentContainer = relatedContentContainer;
    this.summaryTextView = summaryTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileHeroModuleNoImageBinding bind(@NonNull View rootView) {
    // Assigned before each lookup so the failure path reports the view whose lookup came back
    // null. For example, if related_content_container is missing, the block exits there with id
    // set to R.id.related_content_container, and summary_text_view is never looked up.
    int id;
    missingId: {
      id = R.id.eyebrow_view;
      EyebrowView eyebrowView = ViewBindings.findChildViewById(rootView, id);
      if (eyebrowView == null) {
        break missingId;
      }

      id = R.id.hero_headline_text_view;
      AppCompatTextView heroHeadlineTextView = ViewBindings.findChildViewById(rootView, id);
      if (heroHeadlineTextView == null) {
        break missingId;
      }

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

      id = R.id.summary_text_view;
      AppCompatTextView summaryTextView = ViewBindings.findChildViewById(rootView, id);
      if (summaryTextView == null) {
        break missingId;
      }

      // Reached only if all six lookups succeeded. The cast throws ClassCastException when the
      // root is not a ConstraintLayout.
      return new TileHeroModuleNoImageBinding((ConstraintLayout) rootView, eyebrowView,
          heroHeadlineTextView, labelTextView, publisherTextView, relatedContentContainer,
          summaryTextView);
    }
    // getResourceName converts id into the resource's readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
