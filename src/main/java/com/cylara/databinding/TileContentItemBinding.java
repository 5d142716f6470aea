/*
 * Binds a ConstraintLayout-rooted content tile layout to its child views. inflate creates the
 * layout from R.layout.tile_content_item and hands the root to bind, which resolves each child by
 * ID. Five children are required and four (barrier, guideline, label and summary text views) are
 * optional, so one binding fits layout variants that omit the optional ones. Callers then use the
 * public final fields and getRoot.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.image.NBCImageView;
import com.cylara.views.EyebrowView;
import com.cylara.views.RelatedContentItemView;

public final class TileContentItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * May be null, because bind stores whatever the lookup returns without checking; callers must
   * test it before use. The same holds for guideline, labelTextView and summaryTextView.
   */
  @Nullable
  public final Barrier barrier;

  @NonNull
  public final EyebrowView eyebrowView;

  @Nullable
  public final Guideline guideline;

  @Nullable
  public final AppCompatTextView labelTextView;

  @NonNull
  public final AppCompatTextView publisherTextView;

  @NonNull
  public final RelatedContentItemView relatedContentView;

  @NonNull
  public final AppCompatTextView secondaryHeadlineTextView;

  @Nullable
  public final AppCompatTextView summaryTextView;

  @NonNull
  public final NBCImageView teaseImageView;

  private TileContentItemBinding(@NonNull ConstraintLayout rootView, @Nullable Barrier barrier,
      @NonNull EyebrowView eyebrowView, @Nullable Guideline guideline,
      @Nullable AppCompatTextView labelTextView, @NonNull AppCompatTextView publisherTextView,
      @NonNull RelatedContentItemView relatedContentView,
      @NonNull AppCompatTextView secondaryHeadlineTextView,
      @Nullable AppCompatTextView summaryTextView, @NonNull NBCImageView teaseImageView) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.eyebrowView = eyebrowView;
    this.guideline = guideline;
    this.labelTextView = labelTextView;
    this.publisherTextView = publisherTextView;
    this.relatedContentView = relatedContentView;
    this.secondaryHeadlineTextView = secondaryHeadlineTextView;
    this.summaryTextView = summaryTextView;
    this.teaseImageView = teaseImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileContentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the call returns the tile's own root rather than the
    // parent, which is the view bind needs; parent, when given, still supplies the layout params.
    View root = inflater.inflate(R.layout.tile_content_item, parent, false);
    // Attaching by hand gives the same result as attachToRoot true. A null parent here throws
    // NullPointerException, so attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileContentItemBinding bind(@NonNull View rootView) {
    // Only the required lookups assign id, so after a break it still names the failed required
    // view. The optional lookups pass their IDs directly and never change it.
    int id;
    missingId: {
      // Optional, with no null check: a missing barrier leaves the field null rather than failing
      // the bind.
      Barrier barrier = ViewBindings.findChildViewById(rootView, R.id.barrier);

      id = R.id.eyebrow_view;
      EyebrowView eyebrowView = ViewBindings.findChildViewById(rootView, id);
      if (eyebrowView == null) {
        break missingId;
      }

      Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline);

      AppCompatTextView labelTextView = ViewBindings.findChildViewById(rootView, R.id.label_text_view);

      id = R.id.publisher_text_view;
      AppCompatTextView publisherTextView = ViewBindings.findChildViewById(rootView, id);
      if (publisherTextView == null) {
        break missingId;
      }

      id = R.id.related_content_view;
      RelatedContentItemView relatedContentView = ViewBindings.findChildViewById(rootView, id);
      if (relatedContentView == null) {
        break missingId;
      }

      id = R.id.secondary_headline_text_view;
      AppCompatTextView secondaryHeadlineTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondaryHeadlineTextView == null) {
        break missingId;
      }

      AppCompatTextView summaryTextView = ViewBindings.findChildViewById(rootView, R.id.summary_text_view);

      id = R.id.tease_image_view;
      NBCImageView teaseImageView = ViewBindings.findChildViewById(rootView, id);
      if (teaseImageView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout. For example,
      // with every required view present but no label_text_view, this line is still reached and
      // labelTextView is null.
      return new TileContentItemBinding((ConstraintLayout) rootView, barrier, eyebrowView, guideline,
          labelTextView, publisherTextView, relatedContentView, secondaryHeadlineTextView,
          summaryTextView, teaseImageView);
    }
    // Reached only after a break; getResourceName turns the integer id into its package:type/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
