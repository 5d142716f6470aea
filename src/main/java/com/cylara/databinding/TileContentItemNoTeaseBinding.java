/*
 * Holds typed references to the views of the tile_content_item_no_tease layout and follows the
 * same path as the other tile bindings: inflate builds the layout and hands its root to bind. bind
 * resolves each child once and throws at the first required view that is absent; otherwise it
 * passes every reference to the private constructor. Here the root is kept as a plain View, so
 * bind accepts a root of any view type without a cast.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.views.RelatedContentItemView;

public final class TileContentItemNoTeaseBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatTextView headlineTextView;

  @NonNull
  public final AppCompatTextView labelTextView;

  /**
   * noTeaseBorder, noTeasePlaceholder and summaryTextView may be null after bind. Every other
   * field is non-null once construction succeeds.
   */
  @Nullable
  public final View noTeaseBorder;

  @Nullable
  public final View noTeasePlaceholder;

  @NonNull
  public final AppCompatTextView publisherTextView;

  @NonNull
  public final RelatedContentItemView relatedContentView;

  @NonNull
  public final Space space;

  @Nullable
  public final AppCompatTextView summaryTextView;

  private TileContentItemNoTeaseBinding(@NonNull View rootView,
      @NonNull AppCompatTextView headlineTextView, @NonNull AppCompatTextView labelTextView,
      @Nullable View noTeaseBorder, @Nullable View noTeasePlaceholder,
      @NonNull AppCompatTextView publisherTextView,
      @NonNull RelatedContentItemView relatedContentView, @NonNull Space space,
      @Nullable AppCompatTextView summaryTextView) {
    this.rootView = rootView;
    this.headlineTextView = headlineTextView;
    this.labelTextView = labelTextView;
    this.noTeaseBorder = noTeaseBorder;
    this.noTeasePlaceholder = noTeasePlaceholder;
    this.publisherTextView = publisherTextView;
    this.relatedContentView = relatedContentView;
    this.space = space;
    this.summaryTextView = summaryTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TileContentItemNoTeaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the inflated root, which bind then searches. A
    // true attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.tile_content_item_no_tease, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileContentItemNoTeaseBinding bind(@NonNull View rootView) {
    int id;
    // A null required lookup stores its ID and breaks here, skipping the constructor call. The
    // checks run headline, label, publisher, related content, then space, so with label and space
    // both absent only label_text_view is reported.
    missingId: {
      AppCompatTextView headlineTextView = ViewBindings.findChildViewById(rootView, R.id.headline_text_view);
      if (headlineTextView == null) {
        id = R.id.headline_text_view;
        break missingId;
      }
      AppCompatTextView labelTextView = ViewBindings.findChildViewById(rootView, R.id.label_text_view);
      if (labelTextView == null) {
        id = R.id.label_text_view;
        break missingId;
      }
      // The two optional views are fetched without a check, so their absence never aborts binding.
      View noTeaseBorder = ViewBindings.findChildViewById(rootView, R.id.no_tease_border);
      View noTeasePlaceholder = ViewBindings.findChildViewById(rootView, R.id.no_tease_placeholder);
      AppCompatTextView publisherTextView = ViewBindings.findChildViewById(rootView, R.id.publisher_text_view);
      if (publisherTextView == null) {
        id = R.id.publisher_text_view;
        break missingId;
      }
      RelatedContentItemView relatedContentView = ViewBindings.findChildViewById(rootView, R.id.related_content_view);
      if (relatedContentView == null) {
        id = R.id.related_content_view;
        break missingId;
      }
      Space space = ViewBindings.findChildViewById(rootView, R.id.space);
      if (space == null) {
        id = R.id.space;
        break missingId;
      }
      AppCompatTextView summaryTextView = ViewBindings.findChildViewById(rootView, R.id.summary_text_view);
      return new TileContentItemNoTeaseBinding(rootView, headlineTextView, labelTextView,
          noTeaseBorder, noTeasePlaceholder, publisherTextView, relatedContentView, space,
          summaryTextView);
    }
    // Reaching this line always ends in a NullPointerException, whose message carries the readable
    // resource name of the first absent ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
