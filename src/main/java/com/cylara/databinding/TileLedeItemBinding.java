/*
 * Gives typed access to the six required children of the tile_lede_item layout. inflate builds the
 * layout and passes its root to bind. bind looks up each child by id in a fixed order, then either
 * builds the holder or throws an exception that names the first id it could not find. All fields
 * are final, so getRoot and the public fields keep returning the same views once the holder is
 * built.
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
import com.cylara.views.RelatedContentItemView;

public final class TileLedeItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EyebrowView eyebrowView;

  @NonNull
  public final AppCompatTextView primaryHeadlineTextView;

  @NonNull
  public final AppCompatTextView publisherTextView;

  @NonNull
  public final RelatedContentItemView relatedContentView;

  @NonNull
  public final AppCompatTextView summaryTextView;

  @NonNull
  public final NBCImageView teaseImageView;

  private TileLedeItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull EyebrowView eyebrowView, @NonNull AppCompatTextView primaryHeadlineTextView,
      @NonNull AppCompatTextView publisherTextView,
      @NonNull RelatedContentItemView relatedContentView,
      @NonNull AppCompatTextView summaryTextView, @NonNull NBCImageView teaseImageView) {
    this.rootView = rootView;
    this.eyebrowView = eyebrowView;
    this.primaryHeadlineTextView = primaryHeadlineTextView;
    this.publisherTextView = publisherTextView;
    this.relatedContentView = relatedContentView;
    this.summaryTextView = summaryTextView;
    this.teaseImageView = teaseImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileLedeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater take layout params from the parent
    // while still returning the inflated root itself, which is what bind needs.
    View root = inflater.inflate(R.layout.tile_lede_item, parent, false);
    if (attachToParent) {
      // parent is marked Nullable, but asking to attach requires a non-null parent, or addView
      // cannot be called.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileLedeItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Each step sets id before it searches, so on a break id names exactly the child that failed.
    // For example, if publisher_text_view is absent, the eyebrow and headline lookups succeed and
    // the exception names publisher_text_view.
    missingId: {
      id = R.id.eyebrow_view;
      EyebrowView eyebrowView = ViewBindings.findChildViewById(rootView, id);
      if (eyebrowView == null) {
        break missingId;
      }

      id = R.id.primary_headline_text_view;
      AppCompatTextView primaryHeadlineTextView = ViewBindings.findChildViewById(rootView, id);
      if (primaryHeadlineTextView == null) {
        break missingId;
      }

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

      id = R.id.summary_text_view;
      AppCompatTextView summaryTextView = ViewBindings.findChildViewById(rootView, id);
      if (summaryTextView == null) {
        break missingId;
      }

      id = R.id.tease_image_view;
      NBCImageView teaseImageView = ViewBindings.findChildViewById(rootView, id);
      if (teaseImageView == null) {
        break missingId;
      }

      // Reached only when all six lookups were non-null. The cast requires the layout root to be a
      // ConstraintLayout.
      return new TileLedeItemBinding((ConstraintLayout) rootView, eyebrowView,
          primaryHeadlineTextView, publisherTextView, relatedContentView, summaryTextView,
          teaseImageView);
    }
    // getResourceName turns the integer id back into its resource name, so the message names the
    // view that is absent from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
