/*
 * Holds typed references to the five required children of the tile_lede_item_no_tease layout, a
 * lede tile without an image view. inflate creates the layout and hands its root to bind. bind
 * searches for each child by id and fails on the first one it cannot find, so a returned holder
 * always has every field set.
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
import com.cylara.views.RelatedContentItemView;

public final class TileLedeItemNoTeaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView headlineTextView;

  @NonNull
  public final AppCompatTextView labelTextView;

  @NonNull
  public final AppCompatTextView publisherTextView;

  @NonNull
  public final RelatedContentItemView relatedContentView;

  @NonNull
  public final AppCompatTextView summaryTextView;

  private TileLedeItemNoTeaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView headlineTextView, @NonNull AppCompatTextView labelTextView,
      @NonNull AppCompatTextView publisherTextView,
      @NonNull RelatedContentItemView relatedContentView,
      @NonNull AppCompatTextView summaryTextView) {
    this.rootView = rootView;
    this.headlineTextView = headlineTextView;
    this.labelTextView = labelTextView;
    this.publisherTextView = publisherTextView;
    this.relatedContentView = relatedContentView;
    this.summaryTextView = summaryTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileLedeItemNoTeaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attachment is deferred so the inflated root, not the
    // parent, is what gets bound.
    View root = inflater.inflate(R.layout.tile_lede_item_no_tease, parent, false);
    if (attachToParent) {
      // Attaching after inflation gives the same tree as attaching during it. A null parent with
      // attachToParent true cannot be attached.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileLedeItemNoTeaseBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // id is updated before every lookup, so breaking out leaves it pointing at the first missing
    // child. With all five present, control returns from inside the block and never reaches the
    // throw.
    missingId: {
      id = R.id.headline_text_view;
      AppCompatTextView headlineTextView = ViewBindings.findChildViewById(rootView, id);
      if (headlineTextView == null) {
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

      // Casts the root to ConstraintLayout. A root of another type fails here with
      // ClassCastException rather than the missing-view message.
      return new TileLedeItemNoTeaseBinding((ConstraintLayout) rootView, headlineTextView,
          labelTextView, publisherTextView, relatedContentView, summaryTextView);
    }
    // Only the break paths reach this point. The resource name of the recorded id becomes part of
    // the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
